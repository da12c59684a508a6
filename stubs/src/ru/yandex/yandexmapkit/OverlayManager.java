/*
 * Stand-in for the map library's overlay manager: the list of overlays shown on the map.
 */
package ru.yandex.yandexmapkit;

import java.util.ArrayList;
import java.util.List;

import ru.yandex.yandexmapkit.overlay.Overlay;

public class OverlayManager {

    final MapController mapController;
    final List<Overlay> overlays = new ArrayList<>();

    OverlayManager(MapController mapController) {
        this.mapController = mapController;
    }

    public void addOverlay(Overlay overlay) {
        overlays.add(overlay);
        mapController.getMapView().invalidate();
    }

    public List<Overlay> getOverlays() {
        return overlays;
    }
}
