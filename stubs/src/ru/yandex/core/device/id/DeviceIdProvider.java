/*
 * Stand-in for the map library's device-id provider: a ContentProvider over the project's
 * DeviceIdDbHelper table device_id, at content://ru.yandex.device.id.<package>/device_id.
 */
package ru.yandex.core.device.id;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import unnamed.DeviceIdDbHelper;

/**
 * Each of query, insert, delete and update ignores the Uri passed in and uses the device_id table
 * from DeviceIdDbHelper.getDatabase(); a() returns null until onCreate runs.
 */
public class DeviceIdProvider extends ContentProvider {

    static Uri uri;

    public static Uri a() {
        return uri;
    }

    @Override
    public boolean onCreate() {
        uri = Uri.parse("content://ru.yandex.device.id." + getContext().getPackageName() + "/device_id");
        DeviceIdDbHelper.getInstance(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return DeviceIdDbHelper.getDatabase().query("device_id", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, DeviceIdDbHelper.getDatabase().insert("device_id", null, values));
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/device_id";
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return DeviceIdDbHelper.getDatabase().delete("device_id", selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return DeviceIdDbHelper.getDatabase().update("device_id", values, selection, selectionArgs);
    }
}
