/*
 * Stand-in for the map library's Tile: one tile's key, place, load state, data, bitmap and the
 * state of each overlay drawn on it. Field names are the ones its callers use.
 */
package ru.yandex.yandexmapkit.map;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import java.util.LinkedHashMap;
import java.util.Map;

import ru.yandex.yandexmapkit.utils.Utils;
import unnamed.OverlayItem;
import unnamed.TileOverlay;

public class Tile {

    public static BitmapFactory.Options b = new BitmapFactory.Options();

    /** Column, row, zoom and layer id. */
    public int i, j, zoom, type;
    /** Load state: 0 new, 1 file read, 2 download queued, 3 done, 4 no data, 5 stale and re-downloading. */
    public int l;
    /** k: data kind (0 none, 1 data, 16 plain); h: bitmap flags (1 loaded, 4 scaled from the parent). */
    public byte k, h;
    public int c;
    public boolean e, g, t, u, v, w, x;
    /** Links of the tile cache's list: y toward the newest, z toward the oldest. */
    public Tile y, z;

    final long key;
    final String requestName;
    final boolean service;
    final boolean night;
    byte[] data;
    int version;
    Bitmap bitmap;
    boolean changed;
    boolean overlaysPending;
    final Map<TileOverlay, OverlayItem> overlayStates = new LinkedHashMap<>();

    public Tile(Context context, long key, int x, int y, int zoom, int layerId, String requestName,
                boolean service, boolean night) {
        this.key = key;
        this.i = x;
        this.j = y;
        this.zoom = zoom;
        this.type = layerId;
        this.requestName = requestName;
        this.service = service;
        this.night = night;
    }

    /** Display density. */
    public static float m() {
        return Resources.getSystem().getDisplayMetrics().density;
    }

    /** Tile side in pixels before density. */
    public static int n() {
        return 256;
    }

    /** Pixels per zoom-23 world unit at zoom 23, before density: a tile spans 128 units. */
    public static float o() {
        return n() / 128f;
    }

    /** High-density tiles. */
    public static boolean p() {
        return false;
    }

    public static long a(int x, int y, int zoom, int layerId) {
        return ((long) layerId << 56) | ((long) zoom << 48) | ((long) y << 24) | x;
    }

    /**
     * Turns the tile's data into its bitmap and draws the overlays registered on it. True when
     * the bitmap changed.
     */
    public static boolean a(Tile tile) {
        synchronized (tile) {
            Bitmap bitmap = tile.bitmap;
            if ((tile.h & 1) == 0 && tile.data != null) {
                Bitmap decoded = BitmapFactory.decodeByteArray(tile.data, 0, tile.data.length, b);
                if (decoded != null) {
                    bitmap = decoded;
                    tile.h = 1;
                }
            }
            if (tile.overlaysPending) {
                int size = (int) (n() * m());
                bitmap = bitmap == null ? Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
                        : bitmap.copy(Bitmap.Config.ARGB_8888, true);
                Canvas canvas = new Canvas(bitmap);
                for (TileOverlay overlay : tile.overlayStates.keySet()) {
                    overlay.draw(tile, canvas);
                }
                tile.overlaysPending = false;
            }
            if (bitmap == tile.bitmap) {
                return false;
            }
            tile.a(bitmap);
            return true;
        }
    }

    /** A pending re-download is no longer needed; the stand-in's downloader only queues. */
    public void a() {
    }

    public synchronized void a(Bitmap bitmap) {
        this.bitmap = bitmap;
        changed = true;
    }

    public synchronized void a(byte[] data) {
        this.data = data;
    }

    public void a(int version) {
        this.version = version;
    }

    /** Registers the overlay on this tile, to be drawn at the next conversion. */
    public synchronized void a(TileOverlay overlay) {
        if (!overlayStates.containsKey(overlay)) {
            overlayStates.put(overlay, overlay.getState());
        }
        overlaysPending = true;
    }

    public synchronized boolean b() {
        return overlaysPending;
    }

    public synchronized OverlayItem b(TileOverlay overlay) {
        return overlayStates.get(overlay);
    }

    public synchronized boolean c() {
        boolean wasChanged = changed;
        changed = false;
        return wasChanged;
    }

    /** The overlay is not ready: it leaves this tile. True when it had been drawn on it. */
    public synchronized boolean c(TileOverlay overlay) {
        return overlayStates.remove(overlay) != null;
    }

    public synchronized void d() {
        changed = true;
    }

    /** Frees the bitmap; the data stays, to be converted again. */
    public synchronized void e() {
        bitmap = null;
        h &= ~1;
    }

    public synchronized byte[] f() {
        return data;
    }

    public int g() {
        return version;
    }

    /** The data's scale marker: its 16-bit value at offset 2. */
    public int i() {
        return Utils.b(data, 2);
    }

    public synchronized Bitmap j() {
        return bitmap;
    }

    public long l() {
        return key;
    }

    public synchronized Bitmap q() {
        return bitmap;
    }
}
