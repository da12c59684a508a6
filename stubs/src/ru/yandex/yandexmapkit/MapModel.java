/*
 * Stand-in for the map library's MapModel: the map's position (world units at zoom 23), zoom and
 * animation flags, as set by its callers.
 */
package ru.yandex.yandexmapkit;

import android.graphics.Matrix;

/**
 * isZooming, getDeltaZoom, getPerspective, isBlockRotate and isNeedChangePivot return fixed
 * values, and getZoomCurrent returns the integer zoom.
 */
public class MapModel {

    int x, y, zoom;
    boolean dissolving;

    public void setPosition(int x, int y, int zoom) {
        this.x = x;
        this.y = y;
        this.zoom = zoom;
    }

    public int getZoom() {
        return zoom;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public float getZoomCurrent() {
        return zoom;
    }

    public boolean isZooming() {
        return false;
    }

    public float getDeltaZoom() {
        return 0;
    }

    public boolean isDissolving() {
        return dissolving;
    }

    public void startDissolveMap() {
        dissolving = true;
    }

    public void stopDissolveMap() {
        dissolving = false;
    }

    public boolean getPerspective() {
        return false;
    }

    public Matrix getMatrixPerspBack() {
        return new Matrix();
    }

    public boolean isBlockRotate() {
        return false;
    }

    public boolean isNeedChangePivot() {
        return false;
    }
}
