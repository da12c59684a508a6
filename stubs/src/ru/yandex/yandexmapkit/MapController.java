/*
 * Stand-in for the map library's MapController: it keeps the state its callers set and read
 * (overlays, map centre) and does no map work of its own.
 */
package ru.yandex.yandexmapkit;

import android.content.Context;

import ru.yandex.yandexmapkit.utils.GeoPoint;

public class MapController {

    final MapView mapView;
    public OverlayManager mOverlayManager;
    GeoPoint center;

    public MapController(MapView mapView) {
        this.mapView = mapView;
        mOverlayManager = new OverlayManager(this);
    }

    public Context getContext() {
        return mapView.getContext();
    }

    public MapView getMapView() {
        return mapView;
    }

    public OverlayManager getOverlayManager() {
        return mOverlayManager;
    }

    public void setPositionNoAnimationTo(GeoPoint point) {
        center = point;
        mapView.invalidate();
    }

    public GeoPoint getMapCenter() {
        return center;
    }
}
