/*
 * Covers the order lists (new, active, history), the tabbed order screen, and the order detail
 * screen with its status changes, receiver call, cancel screen and map. section() clicks a side
 * menu entry and returns the shown fragment's android.R.id.list. detail() logs in and builds
 * OrderDetailActivity for an "orderId" extra. changeStatus() opens the status dialog and taps one
 * of its buttons. Results are checked through order(id), which reads the order's "type" on the
 * server, alongside the visibility of the detail screen's views.
 */
package ru.cytatec.myrunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import ru.cytatec.myrunner.view.SlidingTabLayout;
import ru.yandex.yandexmapkit.MapController;
import ru.yandex.yandexmapkit.MapView;
import ru.yandex.yandexmapkit.overlay.OverlayItem;

public class OrdersTest extends ServerTest {

    /**
     * The item click carries position as both position and id, as the side menu expects; idle()
     * lets the new fragment load before the list is looked up.
     */
    static ListView section(MenuActivity activity, int position) {
        ((ListView) activity.findViewById(R.id.lvMenu)).performItemClick(null, position, position);
        idle();
        return (ListView) activity.findViewById(android.R.id.list);
    }

    /**
     * Builds the detail screen for any id, including ones the server lacks, and waits for its
     * first load.
     */
    static OrderDetailActivity detail(long id) {
        logIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class).putExtra("orderId", id);
        OrderDetailActivity activity = Robolectric.buildActivity(OrderDetailActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    static void changeStatus(OrderDetailActivity activity, int button) {
        click(activity, R.id.btnChangeStatus);
        // The status buttons live in the latest dialog, so the dialog must be opened just before
        // it is read.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.findViewById(button).performClick();
        idle();
    }

    @Test
    public void newOrdersListAndTakeOneFromIt() {
        // A blank call time must show as an empty time field, not as a default text.
        order(101).put("call_time", "");
        ListView list = section(menu(), 1);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(101, list.getAdapter().getItemId(0));
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("250 руб.", text(row, R.id.txvPrice));
        assertEquals("Пиццерия «Маргарита»", text(row, R.id.txvDeliveryCount));
        assertEquals("", text(row, R.id.txvTimeA));

        // Tapping the row's llId area takes the order: the server turns it to "pending" and the
        // new list reloads without it, leaving only 102.
        row.findViewById(R.id.llId).performClick();
        idle();
        assertEquals("pending", order(101).get("type"));
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(102, list.getAdapter().getItemId(0));
    }

    @Test
    public void activeOrdersListOpensTheDetail() {
        MenuActivity activity = menu();
        ListView list = section(activity, 2);
        // Six active orders are listed, and row 4 is order 107.
        assertEquals(6, list.getAdapter().getCount());
        View row = list.getAdapter().getView(4, null, list);
        assertEquals("Офис подъезд 2, этаж 5, кв. 51", text(row, R.id.txvPointBDesc));

        // The item id from the adapter becomes the "orderId" long extra, so 107 arrives as the
        // long 107.
        list.performItemClick(row, 4, list.getAdapter().getItemId(4));
        Intent intent = next(activity);
        assertEquals(OrderDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(107, intent.getLongExtra("orderId", -1));
    }

    @Test
    public void historyListsFinishedOrders() {
        ListView list = section(menu(), 4);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(109, list.getAdapter().getItemId(0));
        assertEquals(110, list.getAdapter().getItemId(1));
    }

    @Test
    public void emptyListShowsNoOrders() {
        // Keeping only "new" orders leaves history with no rows.
        server.orders.removeIf(o -> !o.get("type").equals("new"));
        MenuActivity activity = menu();
        ListView list = section(activity, 4);
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(activity.getString(R.string.no_orders), text(activity.getWindow().getDecorView(), android.R.id.empty));
        // An empty answer shows the no_orders empty view and no toast, so it is not treated as an
        // error.
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void orderTabsScreen() {
        logIn();
        OrderListActivity activity = Robolectric.setupActivity(OrderListActivity.class);
        idle();
        SlidingTabLayout tabs = (SlidingTabLayout) activity.findViewById(R.id.sliding_tabs);
        assertEquals("Новые", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("Активные", ((TextView) tabs.getChildAt(1)).getText().toString());
        assertTrue(tabs.getChildAt(0).isSelected());

        // Tapping a tab moves the pager, and the selected state moves with it from tab 0 to tab 1.
        tabs.getChildAt(1).performClick();
        idle();
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.viewpager)).getCurrentItem());
        assertTrue(tabs.getChildAt(1).isSelected());
        assertFalse(tabs.getChildAt(0).isSelected());
    }

    @Test
    public void takeANewOrderFromItsDetail() {
        MenuActivity menu = menu();
        ListView list = section(menu, 1);
        // Position 1 holds order 102 in the new list.
        list.performItemClick(null, 1, 102);
        Intent intent = next(menu);
        OrderDetailActivity activity = Robolectric.buildActivity(OrderDetailActivity.class, intent).setup().get();
        idle();
        // A new order's detail shows only the take button and a placeholder, and keeps its full
        // details hidden until it is taken.
        assertTrue(shown(activity, R.id.btnReadyToDeliver));
        assertTrue(shown(activity, R.id.txvPlaceHolder));
        assertFalse(shown(activity, R.id.rlDetailInfo));
        click(activity, R.id.btnReadyToDeliver);
        assertEquals("pending", order(102).get("type"));
        assertTrue(shown(activity, R.id.btnPending));
        assertFalse(shown(activity, R.id.btnReadyToDeliver));

        // Passing the detail's result code back to the menu makes the new orders list reload,
        // which drops 102 and leaves 101.
        shadowOf(menu).receiveResult(intent, shadowOf(activity).getResultCode(), null);
        idle();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(101, list.getAdapter().getItemId(0));
    }

    @Test
    public void statusFlowFromActiveToCompleted() {
        OrderDetailActivity activity = detail(104);
        assertTrue(shown(activity, R.id.btnTakeOrder));
        assertTrue(shown(activity, R.id.btnCancel));
        click(activity, R.id.btnTakeOrder);
        // Taking an active order sets it to "picked" and shows the status bar with its label.
        assertEquals("picked", order(104).get("type"));
        assertTrue(shown(activity, R.id.rlStatus));
        assertEquals("Заказ у курьера", text(activity.getWindow().getDecorView(), R.id.btnChangeStatus));

        changeStatus(activity, R.id.btnOnTheWay);
        // Each status button moves the order one step: picked, transit, approaching.
        assertEquals("transit", order(104).get("type"));
        changeStatus(activity, R.id.btnDelivered);
        assertEquals("approaching", order(104).get("type"));
        // taken 10 minutes ago: too early to complete
        changeStatus(activity, R.id.btnClosed);
        assertEquals(activity.getString(R.string.cant_finish), ShadowToast.getTextOfLatestToast());
        // A refused close leaves the type unchanged and shows only the cant_finish toast.
        assertEquals("approaching", order(104).get("type"));

        // Order 107 was taken long enough ago to close, so the same button completes it and the
        // status bar is hidden.
        OrderDetailActivity older = detail(107);
        changeStatus(older, R.id.btnClosed);
        assertEquals("completed", order(107).get("type"));
        assertTrue(shown(older, R.id.btnCompleted));
        assertFalse(shown(older, R.id.rlStatus));
    }

    @Test
    public void closeOrderAndCallTheReceiver() {
        OrderDetailActivity activity = detail(105);
        assertEquals("Мария", text(activity.getWindow().getDecorView(), R.id.txvReceiverName));
        // The phone icon opens the dialer with a tel: Uri of the receiver's number, not a direct
        // call.
        click(activity, R.id.imvReceiverPhone);
        Intent dial = next(activity);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+79035551122", dial.getDataString());

        // The complete button closes the order on the server and shows the completed button.
        click(activity, R.id.btnOrderComplete);
        assertEquals("completed", order(105).get("type"));
        assertTrue(shown(activity, R.id.btnCompleted));
    }

    @Test
    public void unknownOrderClosesTheDetail() {
        // An id the server does not know gives a "Заказ не найден" toast and closes the screen.
        OrderDetailActivity activity = detail(999);
        assertEquals("Заказ не найден", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cancelAnOrderWithTheReasonScreen() {
        OrderDetailActivity activity = detail(106);
        click(activity, R.id.btnCancel);
        Intent cancel = next(activity);
        assertEquals(106, cancel.getLongExtra("orderId", -1));

        CancelActivity screen = Robolectric.buildActivity(CancelActivity.class, cancel).setup().get();
        // The cancel screen sends the cancel, then finishes with RESULT_OK so the detail screen
        // can refresh.
        click(screen, R.id.btnCancel);
        assertEquals("canceled", order(106).get("type"));
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

        shadowOf(activity).receiveResult(cancel, Activity.RESULT_OK, null);
        idle();
        // After the result the detail shows the canceled text on btnPending.
        assertEquals(activity.getString(R.string.activity_order_detail_canceled),
                text(activity.getWindow().getDecorView(), R.id.btnPending));

        // A second cancel of the same order is refused with "Заказ недоступен" and the screen
        // stays open, so it finishes only on success.
        CancelActivity again = Robolectric.buildActivity(CancelActivity.class, cancel).setup().get();
        click(again, R.id.btnCancel);
        assertEquals("Заказ недоступен", ShadowToast.getTextOfLatestToast());
        assertFalse(again.isFinishing());
    }

    @Test
    public void orderPointsOnTheMap() {
        OrderDetailActivity activity = detail(101);
        click(activity, R.id.btnShowOnMap);
        Intent intent = next(activity);
        MapsActivity map = Robolectric.buildActivity(MapsActivity.class, intent).setup().get();
        MapController controller = ((MapView) map.findViewById(R.id.map)).getMapController();
        // Overlay 0 holds the order's points: index 0 is pickup and index 1 is destination.
        java.util.List<OverlayItem> items = controller.getOverlayManager().getOverlays().get(0).getOverlayItems();
        assertEquals(2, items.size());
        assertEquals("Пиццерия «Маргарита»", items.get(0).getBalloonItem().getText());
        assertEquals(55.7580, items.get(0).getGeoPoint().getLat(), 1e-9);
        assertEquals("Офис", items.get(1).getBalloonItem().getText());
        assertEquals(37.6300, items.get(1).getGeoPoint().getLon(), 1e-9);
        // The map opens centred on the pickup point, which equals it in value.
        assertEquals(items.get(0).getGeoPoint(), controller.getMapCenter());

        // Order 102 has no destination, so only the pickup point is drawn.
        OrderDetailActivity noDestination = detail(102);
        click(noDestination, R.id.btnShowOnMap);
        MapsActivity single = Robolectric.buildActivity(MapsActivity.class, next(noDestination)).setup().get();
        assertEquals(1, ((MapView) single.findViewById(R.id.map)).getMapController().getOverlayManager()
                .getOverlays().get(0).getOverlayItems().size());
    }
}
