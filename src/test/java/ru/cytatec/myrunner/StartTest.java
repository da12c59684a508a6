/*
 * Checks that the test app is MyRunnerApplication and that the package's launch intent opens
 * LoginActivity with its login button.
 */
package ru.cytatec.myrunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends ServerTest {

    @Test
    public void applicationStartsAndLauncherShowsLogin() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyRunnerApplication);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("ru.cytatec.myrunner");
        // The launcher entry must point to the login screen, not to the menu.
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        assertNotNull(activity.findViewById(R.id.btnLogin));
    }
}
