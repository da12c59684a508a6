/*
 * Shared base for the app's tests: it starts one courier server per JVM, publishes its URL through
 * the "server.url" system property, and reloads its data before every test. Helpers log in by
 * asking the server directly, open the menu, read orders, click views and pop started intents.
 * Background tasks run inline, so each helper that triggers work calls idle() to deliver results
 * on the main looper before anything is asserted.
 */
package ru.cytatec.myrunner;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.parse.ParseReset;

import courier.CourierServer;


import java.net.URI;
import java.nio.file.Paths;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Runs the app against the courier API stand-in, started once and reset before each test. Tasks
 * run their background part at once; idle() then delivers their results on the main thread.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
    /**
     * Phone of the account in the data file that every login uses.
     */
    static final String PHONE = "79161234567";
    static CourierServer server;

    @Before
    public void startServer() throws Exception {
        // The server is static and created only once; later tests reuse it and only reset its
        // data.
        if (server == null) {
            server = new CourierServer(0, Paths.get("stubs/server/courier-data.txt"));
            System.setProperty("server.url", server.url());
        }
        server.reset();
        // Set before every test, so no task is queued on a real executor.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void endParse() {
        // Parse state is reset after every test so none carries over to the next.
        ParseReset.reset();
    }

    static void logIn() {
        // The key comes from the server's own auth answer, with no login screen, and is stored
        // with the phone and password the app reads back.
        String key = server.answer("auth", Map.of("phone", PHONE, "password", "secret")).get("user_key").toString();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("user_key", key).putString("phone", PHONE).putString("password", "secret").commit();
    }

    /** Runs the steps while the stand-in is down, as with no network, then starts it again. */
    static void offline(Runnable steps) throws Exception {
        // The port is taken from the current URL so the restarted server answers at the address
        // already stored in "server.url".
        int port = new URI(server.url()).getPort();
        server.stop();
        try {
            steps.run();
        } finally {
            // Runs in finally so the server returns even if the steps throw; its data reloads from
            // the file, and the next @Before resets it again.
            server = new CourierServer(port, Paths.get("stubs/server/courier-data.txt"));
        }
    }

    static MenuActivity menu() {
        logIn();
        MenuActivity activity = Robolectric.setupActivity(MenuActivity.class);
        // Lets the menu's first loads finish before the test reads any view.
        idle();
        return activity;
    }

    static Map<String, String> order(long id) {
        return CourierServer.find(server.orders, "id", "" + id);
    }

    static void idle() {
        // Runs every pending main-looper message, including results of tasks that have already run
        // inline.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static Intent next(Activity activity) {
        // Removes and returns the oldest intent not yet read, so each call yields a different
        // start, or null once none are left.
        return shadowOf(activity).getNextStartedActivity();
    }
}
