/*
 * Stand-in for the map library's my-location marker: its mode and its heading.
 */
package ru.yandex.yandexmapkit.overlay.location;

import android.graphics.drawable.Drawable;

import ru.yandex.yandexmapkit.overlay.OverlayItem;
import ru.yandex.yandexmapkit.utils.GeoPoint;

public class MyLocationItem extends OverlayItem {

    int mode;
    float azimuth;
    boolean hasAzimuth;

    public MyLocationItem(GeoPoint geoPoint, Drawable drawable) {
        super(geoPoint, drawable);
    }

    /** The marker's mode. */
    public void b(int mode) {
        this.mode = mode;
    }

    /** The heading in degrees, [0, 360). */
    public void b(float azimuth) {
        this.azimuth = azimuth;
        hasAzimuth = true;
    }

    public float getAzimuth() {
        return azimuth;
    }

    /** True once a heading is known. */
    public boolean c() {
        return hasAzimuth;
    }
}
