/*
 * Stand-in for the map library's overlay manager: the overlays shown on the map, and the
 * my-location overlay.
 */
package ru.yandex.yandexmapkit;

import java.util.ArrayList;
import java.util.List;

import ru.yandex.yandexmapkit.overlay.Overlay;
import ru.yandex.yandexmapkit.overlay.location.MyLocationOverlay;

public class OverlayManager {

    final MapController mapController;
    final List<Overlay> overlays = new ArrayList<>();
    final MyLocationOverlay myLocation;

    OverlayManager(MapController mapController) {
        this.mapController = mapController;
        myLocation = new MyLocationOverlay(mapController);
    }

    public void addOverlay(Overlay overlay) {
        overlays.add(overlay);
        mapController.notifyRepaint();
    }

    public List<Overlay> getOverlays() {
        return overlays;
    }

    public MyLocationOverlay getMyLocation() {
        return myLocation;
    }
}
