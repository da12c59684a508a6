/*
 * Stand-in for the map library's OverlayItem: a marker at a point, with its drawable, priority,
 * visibility, screen position and an optional balloon.
 */
package ru.yandex.yandexmapkit.overlay;

import android.graphics.drawable.Drawable;

import ru.yandex.yandexmapkit.overlay.balloon.BalloonItem;
import ru.yandex.yandexmapkit.utils.GeoPoint;
import ru.yandex.yandexmapkit.utils.ScreenPoint;

/**
 * Keeps a marker's point, drawable, priority, visibility (true at first), screen position and
 * balloon in fields that the setters overwrite and the getters return; the centre offsets fall to
 * 0 without a drawable.
 */
public class OverlayItem {

    GeoPoint geoPoint;
    Drawable drawable;
    BalloonItem balloonItem;
    byte priority;
    boolean visible = true;
    ScreenPoint screenPoint;

    public OverlayItem(GeoPoint geoPoint, Drawable drawable) {
        this.geoPoint = geoPoint;
        this.drawable = drawable;
    }

    public GeoPoint getGeoPoint() {
        return geoPoint;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    public void setPriority(byte priority) {
        this.priority = priority;
    }

    public byte getPriority() {
        return priority;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    /** Half the drawable's width: the item's centre from its left edge. */
    public int getOffsetCenterX() {
        return drawable == null ? 0 : drawable.getIntrinsicWidth() / 2;
    }

    public int getOffsetCenterY() {
        return drawable == null ? 0 : drawable.getIntrinsicHeight() / 2;
    }

    public void setScreenPoint(ScreenPoint screenPoint) {
        this.screenPoint = screenPoint;
    }

    public ScreenPoint getScreenPoint() {
        return screenPoint;
    }

    public void setBalloonItem(BalloonItem balloonItem) {
        this.balloonItem = balloonItem;
    }

    public BalloonItem getBalloonItem() {
        return balloonItem;
    }
}
