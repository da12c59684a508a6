/*
 * Looks up a device identifier published by other apps' content providers whose authority starts
 * with a fixed prefix. findDeviceId first asks the package manager for providers in this app's
 * process and uid, and searches all providers only if none of those yields a value. Each list is
 * cut down to exported providers with the prefix, then queried in order, and the first non-empty
 * value wins.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class DeviceIdFinder {

    /**
     * Returns the first non-empty device_id from the first provider, in list order, that has one.
     * A null list, or one where every query fails or returns nothing, gives null.
     */
    private static String queryDeviceIdFromProviders(ContentResolver resolver, List<ProviderInfo> list) {
        if (list != null) {
            for (ProviderInfo pi : list) {
                Cursor c = null;
                try {
                    Uri uri = Uri.parse("content://" + pi.authority + "/device_id");
                    c = resolver.query(uri , null, null, null, null);
                    if (c != null) {
                        while (c.moveToNext()) {
                            String device = c.getString(c.getColumnIndex("device_id"));
                            if (device != null && device.length() > 0) {
                                return device;
                            }
                        }
                    }
                } catch (Exception e) {
                } finally {
                    // Closing in finally releases the cursor on an early return and after a
                    // swallowed exception, so a failing provider just moves the loop on to the
                    // next one.
                    if (c != null) {
                        c.close();
                    }
                }
            }
        }
        return null;
    }

    public static String findDeviceId(Context context) {
        ContentResolver resolver = context.getContentResolver();
        PackageManager pm = context.getPackageManager();
        String deviceId = queryDeviceIdFromProviders(resolver, filterProviders(pm.queryContentProviders(context.getApplicationInfo().processName, context.getApplicationInfo().uid, 0)));
        if (deviceId != null) {
            return deviceId;
        }
        return queryDeviceIdFromProviders(resolver, filterProviders(pm.queryContentProviders(null, 0, 0)));
    }

    /**
     * Returns null rather than an empty list when nothing matches; queryDeviceIdFromProviders
     * treats both the same.
     */
    private static List<ProviderInfo> filterProviders(List<ProviderInfo> l) {
        List<ProviderInfo> filtered = null;
        if (l != null) {
            for (ProviderInfo pi : l) {
                if (pi.exported && pi.authority.startsWith("ru.yandex.device.id.")) {
                    if (filtered == null) {
                        filtered = new ArrayList<ProviderInfo>();
                    }
                    filtered.add(pi);
                }
            }
            return filtered;
        }
        return filtered;
    }

}
