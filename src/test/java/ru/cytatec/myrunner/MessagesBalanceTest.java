/*
 * Checks the messages section, the message screen, message date labels, balance top-up and balance
 * history against the courier server. messages() opens side menu entry 3 through
 * OrdersTest.section() and returns its list. Assertions read server.messages directly, so deletes
 * and read marks are checked where they are stored. The history test also uses offline() to see
 * how a failed request is reported.
 */
package ru.cytatec.myrunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import classes.Message;

import courier.CourierServer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class MessagesBalanceTest extends ServerTest {

    static ListView messages(MenuActivity activity) {
        return OrdersTest.section(activity, 3);
    }

    @Test
    public void messagesListNewestFirstAndDeleteOne() {
        MenuActivity activity = menu();
        ListView list = messages(activity);
        // The ids come in the order 2, 1, 3: the list is sorted newest first, not by id.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(2, list.getAdapter().getItemId(0));
        assertEquals(1, list.getAdapter().getItemId(1));
        assertEquals(3, list.getAdapter().getItemId(2));

        // getView builds a row from the adapter itself, because a list that has not been laid out
        // has no child rows to click.
        View row = list.getAdapter().getView(1, null, list);
        row.findViewById(R.id.imgDelete).performClick();
        idle();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(2, server.messages.size());
        // Row 1 holds message id 1, so deleting it removes that record from the server and drops
        // the adapter to two rows.
        assertTrue(CourierServer.find(server.messages, "id", "1") == null);
    }

    @Test
    public void openedMessageIsMarkedRead() {
        MenuActivity activity = menu();
        ListView list = messages(activity);
        // Position 0 carries id 2, the newest message; the detail intent carries its text.
        list.performItemClick(null, 0, 2);
        Intent intent = next(activity);
        assertEquals("Ответ диспетчера: адрес уточнён", intent.getStringExtra("message"));

        MessageActivity screen = Robolectric.buildActivity(MessageActivity.class, intent).setup().get();
        idle();
        assertEquals("Ответ диспетчера: адрес уточнён", text(screen.getWindow().getDecorView(), R.id.txvMessage));
        // Opening the screen marks the message read on the server, turning its status to "1".
        assertEquals("1", CourierServer.find(server.messages, "id", "2").get("status"));
    }

    @Test
    public void messageDateStrings() throws Exception {
        // Times are written in UTC, so the test passes in any default time zone only if Message
        // reads create_at as UTC.
        SimpleDateFormat utc = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        long now = new Date().getTime();
        String[] expected = {"только что", "1 мин назад", "5 мин назад"};
        // 10 s gives "только что", 70 s gives "1 мин назад", and 5 min 10 s gives "5 мин назад",
        // so minutes are truncated, not rounded.
        long[] ago = {10, 70, 5 * 60 + 10};
        for (int i = 0; i < ago.length; i++) {
            Message message = new Message(new JSONObject().put("id", 1).put("message", "m").put("type", "1")
                    .put("status", "0").put("create_at", utc.format(new Date(now - ago[i] * 1000))));
            assertEquals(expected[i], message.getDateStr());
        }
        Message old = new Message(new JSONObject().put("id", 1).put("message", "m").put("type", "3")
                .put("status", "1").put("create_at", "01.12.2020 10:00:00"));
        // An old date falls back to a full "d MMM yyyy H:mm" date, formatted here in the default
        // zone and locale, just as Message is expected to do.
        assertEquals(new SimpleDateFormat("d MMM yyyy H:mm").format(old.createAt), old.getDateStr());
        // Type "3" parses to RESPONSE.
        assertEquals(Message.Type.RESPONSE, old.type);
        // Messages created at the same second are equal in the list's order, as is a message to
        // itself.
        Message same = new Message(new JSONObject().put("id", 2).put("message", "m").put("type", "3")
                .put("status", "1").put("create_at", "01.12.2020 10:00:00"));
        assertEquals(0, old.compareTo(same));
        assertEquals(0, old.compareTo(old));
    }

    @Test
    public void topUpOpensThePaymentLink() {
        logIn();
        BalanceTopUpActivity activity = Robolectric.setupActivity(BalanceTopUpActivity.class);
        ((EditText) activity.findViewById(R.id.edtSumm)).setText("500");
        click(activity, R.id.btnSend);
        Intent pay = next(activity);
        assertEquals(Intent.ACTION_VIEW, pay.getAction());
        // The payment link is the server URL with "/api/" replaced by "/pay?sum=" and the amount
        // entered, so 500 ends in "/pay?sum=500".
        assertEquals(server.url().replace("/api/", "/pay?sum=500"), pay.getDataString());

        click(activity, R.id.btnHistory);
        assertEquals(BalanceHistoryActivity.class.getName(), next(activity).getComponent().getClassName());
    }

    @Test
    public void topUpWithABadSessionShowsTheError() {
        // No logIn() here, so no user key is stored and the server refuses the request; its error
        // text is shown as a toast.
        BalanceTopUpActivity activity = Robolectric.setupActivity(BalanceTopUpActivity.class);
        ((EditText) activity.findViewById(R.id.edtSumm)).setText("500");
        click(activity, R.id.btnSend);
        assertEquals("Неверный ключ пользователя", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void balanceHistoryIncomingAndOutgoing() throws Exception {
        logIn();
        BalanceHistoryActivity activity = Robolectric.setupActivity(BalanceHistoryActivity.class);
        idle();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
        // Page 0 of the pager holds incoming payments and page 1 outgoing ones, and each page has
        // its own listView.
        ListView incoming = (ListView) pager.getChildAt(0).findViewById(R.id.listView);
        ListView outgoing = (ListView) pager.getChildAt(1).findViewById(R.id.listView);
        assertEquals(2, incoming.getAdapter().getCount());
        assertEquals("500 руб.", text(incoming.getAdapter().getView(0, null, incoming), R.id.txvSum));
        assertEquals(1, outgoing.getAdapter().getCount());
        assertEquals("200 руб.", text(outgoing.getAdapter().getView(0, null, outgoing), R.id.txvSum));

        // The screen is opened while the server is down, so its load fails and the fixed text
        // "server request error" appears.
        offline(() -> Robolectric.setupActivity(BalanceHistoryActivity.class));
        idle();
        assertEquals("server request error", ShadowToast.getTextOfLatestToast());
    }
}
