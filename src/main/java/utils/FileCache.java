package utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * The folder where the avatar and camera files are kept: the app's external cache folder when
 * external storage is mounted, else its cache folder.
 */
public class FileCache {
    public File cacheDir;

    public FileCache(Context context) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            cacheDir = context.getExternalCacheDir();
        }
        if (cacheDir == null) {
            cacheDir = context.getCacheDir();
        }
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
    }
}
