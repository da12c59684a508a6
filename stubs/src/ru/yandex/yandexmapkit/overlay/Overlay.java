/*
 * Stand-in for the map library's Overlay: a group of items shown on the map, with its priority.
 * d is the list handed out for drawing.
 */
package ru.yandex.yandexmapkit.overlay;

import java.util.ArrayList;
import java.util.List;

import ru.yandex.yandexmapkit.MapController;

public class Overlay {

    final MapController mapController;
    final List<OverlayItem> items = new ArrayList<>();
    protected List<OverlayItem> d = new ArrayList<>();
    byte priority;

    public Overlay(MapController mapController) {
        this.mapController = mapController;
    }

    public MapController getMapController() {
        return mapController;
    }

    public void setPriority(byte priority) {
        this.priority = priority;
    }

    public void addOverlayItem(OverlayItem item) {
        items.add(item);
    }

    public List<OverlayItem> getOverlayItems() {
        return items;
    }

    /** Places the items for drawing and returns them. */
    public List prepareDraw() {
        return getPrepareDrawList();
    }

    public List getPrepareDrawList() {
        return d;
    }
}
