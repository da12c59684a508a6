/*
 * Stand-in for the map library's Utils: the small helpers its callers rely on, each doing its work.
 */
package ru.yandex.yandexmapkit.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import java.io.IOException;
import java.io.InputStream;

import ru.yandex.yandexmapkit.map.Tile;

public final class Utils {

    /** The night version of a bitmap: its colours inverted. */
    public static Bitmap a(Bitmap bitmap) {
        Bitmap night = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(new ColorMatrix(new float[]{
                -1, 0, 0, 0, 255, 0, -1, 0, 0, 255, 0, 0, -1, 0, 255, 0, 0, 0, 1, 0})));
        new Canvas(night).drawBitmap(bitmap, 0, 0, paint);
        return night;
    }

    /** A float from a range of chars. */
    public static float a(char[] chars, int offset, int length) {
        return Float.parseFloat(new String(chars, offset, length).trim());
    }

    /** A width rounded up to whole pixels. */
    public static int a(float width) {
        return (int) Math.ceil(width);
    }

    public static int a(int value) {
        return Math.abs(value);
    }

    /** True when the tile (x, y) exists at the zoom: 0 <= x, y < 2^zoom. */
    public static boolean a(int x, int y, int zoom) {
        return zoom >= 0 && zoom <= 23 && x >= 0 && y >= 0 && x < (1 << zoom) && y < (1 << zoom);
    }

    /** True when the rectangle (x, y, width, height) overlaps a tile's pixel area. */
    public static boolean a(int x, int y, int width, int height) {
        int size = (int) (Tile.n() * Tile.m());
        return x < size && y < size && x + width > 0 && y + height > 0;
    }

    /** True when (px, py) lies inside the rectangle from (left, top) to (right, bottom). */
    public static boolean a(int left, int top, int right, int bottom, int px, int py) {
        return px >= left && px <= right && py >= top && py <= bottom;
    }

    /** Reads up to length bytes; -1 at the end of the stream. */
    public static int b(InputStream in, byte[] buffer, int offset, int length) throws IOException {
        return in.read(buffer, offset, length);
    }

    /** The 16-bit value at offset, low byte first. */
    public static int b(byte[] data, int offset) {
        return (data[offset] & 0xFF) | (data[offset + 1] & 0xFF) << 8;
    }
}
