/*
 * Lazily creates one process-wide SQLite helper for a database with a single device_id table, and
 * caches one writable connection on it. getInstance must run before getDatabase, which otherwise
 * returns null.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DeviceIdDbHelper extends SQLiteOpenHelper {

    public static DeviceIdDbHelper instance;
    private SQLiteDatabase writableDatabase;
    public SQLiteDatabase database;

    private DeviceIdDbHelper(Context context) {
        super(context, "device_id.db", null, 1);
    }

    /**
     * Opens the writable connection on the first call and reuses it on later calls; locking is
     * turned off once, when the connection is opened.
     */
    public static SQLiteDatabase getDatabase() {
        if (instance == null) {
            return null;
        }
        if (instance.writableDatabase == null) {
            instance.writableDatabase = instance.getWritableDatabase();
            instance.writableDatabase.setLockingEnabled(false);
        }
        return instance.writableDatabase;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The UNIQUE constraint rejects a second row holding the same identifier string.
        db.execSQL("CREATE TABLE device_id (_id INTEGER PRIMARY KEY,device_id TEXT UNIQUE);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public static synchronized DeviceIdDbHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceIdDbHelper(context);
        }
        return instance;
    }

}
