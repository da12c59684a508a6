/*
 * Drives the main menu screen and its profile section against the courier server, then checks both
 * the screen and the server's records. Each test starts from menu(), which logs in and opens the
 * profile. shown() reads whichever fragment currently fills the container. me() fetches the
 * logged-in account's row from server.accounts by phone, so assertions see what the app actually
 * sent. options() fills a fresh RoboMenu through onCreateOptionsMenu, so item visibility reflects
 * the activity's state at that moment.
 */
package ru.cytatec.myrunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import courier.CourierServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import ru.cytatec.myrunner.fragments.ActiveOrdersFragment;
import ru.cytatec.myrunner.fragments.AllOrdersFragment;
import ru.cytatec.myrunner.fragments.MessageFragment;
import ru.cytatec.myrunner.fragments.OrdersHistoryFragment;
import ru.cytatec.myrunner.fragments.ProfileFragment;

public class MenuProfileTest extends ServerTest {

    /**
     * The side menu swaps fragments inside R.id.container, so the fragment found there is the
     * section on screen.
     */
    static Fragment shown(MenuActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Returns the live row, not a copy, so a test can also edit it to change what the next server
     * answer holds.
     */
    static Map<String, String> me() {
        return CourierServer.find(server.accounts, "phone", PHONE);
    }

    /**
     * A new menu is built on each call, so an earlier call's result never hides a later change of
     * mode.
     */
    static Menu options(MenuActivity activity) {
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        return menu;
    }

    @Test
    public void sideMenuShowsEachSection() {
        MenuActivity activity = menu();
        ListView list = (ListView) activity.findViewById(R.id.lvMenu);
        // The list has five entries, and the profile section is shown before any click.
        assertEquals(5, list.getCount());
        assertTrue(shown(activity) instanceof ProfileFragment);
        Class<?>[] sections = {ProfileFragment.class, AllOrdersFragment.class, ActiveOrdersFragment.class,
                MessageFragment.class, OrdersHistoryFragment.class};
        // Clicking from last to first makes every click a real change, since index 0 is already
        // shown; the last click brings back the profile that was on screen at the start.
        for (int i = sections.length - 1; i >= 0; i--) {
            list.performItemClick(null, i, i);
            idle();
            assertEquals(sections[i], shown(activity).getClass());
            // The title array runs parallel to sections, so index 2 expects title_section3 with
            // ActiveOrdersFragment.
            assertEquals(activity.getString(new int[]{R.string.title_section1, R.string.title_section2,
                    R.string.title_section3, R.string.title_section4, R.string.title_section5}[i]), activity.getTitle());
        }
    }

    @Test
    public void profileLoadsAndRefreshes() {
        MenuActivity activity = menu();
        // These values come from the data file, which reset() reloads before each test.
        assertEquals("Иван Петров", text(activity.getWindow().getDecorView(), R.id.txvFullName));
        assertEquals("1500 руб.", text(activity.getWindow().getDecorView(), R.id.txvBalance));
        assertEquals("ромашка", text(activity.getWindow().getDecorView(), R.id.txvCodeWord));
        assertEquals("12", text(activity.getWindow().getDecorView(), R.id.txvDeliveryCountNumber));

        // Changing the server row before refreshing shows that refresh fetches again and does not
        // reuse the earlier answer: the screen must move from 1500 to 1700.
        me().put("balance", "1700");
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_refresh));
        idle();
        assertEquals("1700 руб.", text(activity.getWindow().getDecorView(), R.id.txvBalance));
    }

    @Test
    public void profileEditSavesWordPasswordAndStatus() {
        MenuActivity activity = menu();
        assertTrue(options(activity).findItem(R.id.action_edit).isVisible());
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_edit));
        // Edit mode makes the code word field editable and swaps the edit action for save.
        assertTrue(activity.findViewById(R.id.txvCodeWord).isEnabled());
        assertTrue(options(activity).findItem(R.id.action_save).isVisible());

        ((EditText) activity.findViewById(R.id.txvCodeWord)).setText("василёк");
        ((EditText) activity.findViewById(R.id.txvPassword)).setText("newpass");
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        idle();
        assertEquals("василёк", me().get("word"));
        assertEquals("newpass", me().get("password"));
        // The new password is also stored in preferences, so later requests that send the stored
        // password keep working.
        assertEquals("newpass", PreferenceManager.getDefaultSharedPreferences(activity).getString("password", ""));
        assertTrue(options(activity).findItem(R.id.action_edit).isVisible());

        ((RadioButton) activity.findViewById(R.id.rbBusy)).setChecked(true);
        idle();
        assertEquals("busy", me().get("status"));
    }

    @Test
    public void avatarFromGalleryIsCroppedAndUploaded() throws Exception {
        MenuActivity activity = menu();
        activity.findViewById(R.id.imvAvatar).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent pick = next(activity);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());

        // A real 300×300 PNG file is written so the app has actual image data to read.
        File picture = new File(activity.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Intent crop = next(activity);
        assertEquals("com.soundcloud.android.crop.CropImageActivity", crop.getComponent().getClassName());

        Uri cropped = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Moving the picture to the crop's output path does what the crop screen would do, so the
        // returned Uri points to a readable file.
        new File(picture.getPath()).renameTo(new File(cropped.getPath()));
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, cropped));
        idle();
        assertFalse(me().get("photo").isEmpty());
    }

    @Test
    public void logOutClearsTheSessionAndReturnsToLogin() {
        MenuActivity activity = menu();
        click(activity, R.id.btnLogout);
        assertEquals(LoginActivity.class.getName(), next(activity).getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // The default "x" separates a removed key from one stored as empty; the expected value is
        // an empty string.
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(activity).getString("user_key", "x"));
    }
}
