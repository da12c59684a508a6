package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Permission;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import ru.yandex.core.CrashHandler;
import ru.yandex.core.device.id.DeviceIdProvider;

public class DeviceAndReportTest extends MapTest {

    /** Lists the providers of the installed app, as the system does; Robolectric lists none. */
    @Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
    public static class ProviderListing extends ShadowApplicationPackageManager {
        @Implementation
        protected List<ProviderInfo> queryContentProviders(String processName, int uid, int flags) {
            try {
                return Arrays.asList(RuntimeEnvironment.getApplication().getPackageManager()
                        .getPackageInfo("ru.cytatec.myrunner", PackageManager.GET_PROVIDERS).providers);
            } catch (PackageManager.NameNotFoundException e) {
                return null;
            }
        }
    }

    @Test
    @Config(shadows = ProviderListing.class)
    public void deviceIdIsWrittenOnceAndFoundThroughProviders() {
        Robolectric.setupContentProvider(DeviceIdProvider.class);
        Context context = RuntimeEnvironment.getApplication();
        assertNull(DeviceIdUtils.readDeviceId(context));
        DeviceIdUtils.writeDeviceId(context, "device-1");
        DeviceIdUtils.writeDeviceId(context, "device-2");
        assertEquals("device-1", DeviceIdUtils.readDeviceId(context));
        assertEquals("device-1", DeviceIdFinder.findDeviceId(context));
    }

    @Test
    public void bugReportSavesTheLogAndEndsTheApp() throws Exception {
        CrashHandler handler = Robolectric.setupActivity(CrashHandler.class);
        ProgressDialog dialog = new ProgressDialog(handler);
        dialog.show();
        BugReportTask task = new BugReportTask(handler, dialog);
        // no logcat on this host: the failure is told in a toast
        Thread worker = new Thread(() -> task.doInBackground());
        worker.start();
        worker.join();
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("IOException"));

        SecurityManager before = System.getSecurityManager();
        int[] exitStatus = {-1};
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                exitStatus[0] = status;
                throw new SecurityException("exit");
            }
        });
        try {
            task.onPostExecute(null);
        } catch (SecurityException expected) {
        } finally {
            System.setSecurityManager(before);
        }
        assertEquals(0, exitStatus[0]);
        assertEquals("null", new String(Files.readAllBytes(CrashHandler.getReportFile().toPath()), StandardCharsets.UTF_8));
        assertFalse(dialog.isShowing());
        assertTrue(handler.isFinishing());
    }
}
