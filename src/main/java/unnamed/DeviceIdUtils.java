/*
 * Reads and writes the device identifier through content providers. readDeviceIdFromProvider
 * queries one provider's /device_id path, and readDeviceId queries the URI from
 * DeviceIdProvider.a(). writeDeviceId inserts at that URI only when readDeviceId gives null, so a
 * value it can read is not replaced.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;

import ru.yandex.core.device.id.DeviceIdProvider;

public class DeviceIdUtils {

    /**
     * Scans every row until one has a non-empty device_id. Any query error is swallowed and
     * reported as null.
     */
    public static String readDeviceIdFromProvider(ContentResolver resolver, ProviderInfo pi) {
        Cursor c = null;
        try {
            Uri uri = Uri.parse("content://" + pi.authority + "/device_id");
            c = resolver.query(uri , null, null, null, null);
            if (c != null) {
               while (c.moveToNext()) {
                    String login = c.getString(c.getColumnIndex("device_id"));
                    if (login != null && login.length() > 0) {
                        return login;
                    }
                }
            }
        } catch (Exception e) {
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return null;
    }

    public static String readDeviceId(Context context) {
        ContentResolver resolver = context.getContentResolver();
        Cursor c = null;
        try {
            c = resolver.query(DeviceIdProvider.a(), null, null, null, null);
            if (c != null) {
                // Unlike readDeviceIdFromProvider, this checks only the first row, so an empty
                // value there gives null even if later rows hold one.
                if (c.moveToNext()) {
                    String login = c.getString(c.getColumnIndex("device_id"));
                    if (login != null && login.length() > 0) {
                        return login;
                    }
                }
            }
        } catch (Exception e) {
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return null;
    }

    public static void writeDeviceId(Context context, String deviceId) {
        ContentResolver resolver = context.getContentResolver();
        try {
            // A failed read also yields null, so the insert is tried in that case too. Any
            // exception from the insert is swallowed, leaving the caller no sign of failure.
            if (readDeviceId(context) == null) {
                ContentValues cv = new ContentValues();
                cv.put("device_id", deviceId);
                resolver.insert(DeviceIdProvider.a(), cv);
            }
        } catch (Exception e) {
        }
    }

}
