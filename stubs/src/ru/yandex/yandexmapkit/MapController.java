/*
 * Stand-in for the map library's MapController (the library is served by no registry). It keeps
 * the state its callers set and read (layers, model, overlays, map centre, buttons) and hands out
 * the project's own tile manager, tile renderer, map rotator and road layer; it does no map work
 * of its own.
 */
package ru.yandex.yandexmapkit;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import ru.yandex.yandexmapkit.map.FileCache;
import ru.yandex.yandexmapkit.map.MapLayer;
import ru.yandex.yandexmapkit.map.Tile;
import ru.yandex.yandexmapkit.map.TileDownloader;
import ru.yandex.yandexmapkit.utils.GeoPoint;
import unnamed.MapRotator;
import unnamed.RoadLayer;
import unnamed.RoadLineRenderer;
import unnamed.TileManager;
import unnamed.TileRenderer;

/**
 * The constructor adds one layer (id 1, "map", night mode allowed), then builds the renderer,
 * rotator, road layer and overlay manager, each given this controller. zoomIn and zoomOut keep x
 * and y and clamp the zoom to 0 through 23. The zoom, jams and centre setters post an invalidate,
 * but setNightMode does not. The centre is stored apart from the MapModel position.
 */
public class MapController {

    final MapView mapView;
    public final List<MapLayer> mapLayers = new ArrayList<>();
    public OverlayManager mOverlayManager;
    public View zoomInButton, zoomOutButton, findMeButton;
    public SemaphoreButton semaphoreButton;
    public RoadLayer jams;
    final MapModel mapModel = new MapModel();
    final TileDownloader tileDownloader = new TileDownloader();
    final TileRenderer tiledSurface;
    final MapRotator mapRotator;
    boolean nightMode;
    GeoPoint center;

    public MapController(MapView mapView) {
        this.mapView = mapView;
        MapLayer map = new MapLayer();
        map.layerId = 1;
        map.requestName = "map";
        map.isAllowNightMode = true;
        mapLayers.add(map);
        tiledSurface = new TileRenderer(this, mapModel, new TileManager(new FileCache(), this));
        mapRotator = new MapRotator(this);
        jams = new RoadLayer(this);
        tiledSurface.addLayer(new RoadLineRenderer(jams));
        mOverlayManager = new OverlayManager(this);
        zoomInButton = new View(getContext());
        zoomOutButton = new View(getContext());
        findMeButton = new View(getContext());
        semaphoreButton = new SemaphoreButton(getContext());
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

    public MapModel getMapModel() {
        return mapModel;
    }

    public TileRenderer getTiledSurface() {
        return tiledSurface;
    }

    public MapRotator getMapRotator() {
        return mapRotator;
    }

    public TileDownloader getTileDownloader() {
        return tileDownloader;
    }

    public MapLayer getMapLayerByLayerId(int layerId) {
        synchronized (mapLayers) {
            for (MapLayer layer : mapLayers) {
                if (layer.layerId == layerId) {
                    return layer;
                }
            }
        }
        return null;
    }

    /** The first service layer, or null. */
    public MapLayer getServiceMapLayer() {
        synchronized (mapLayers) {
            for (MapLayer layer : mapLayers) {
                if (layer.isService) {
                    return layer;
                }
            }
        }
        return null;
    }

    public boolean isTileVisible(Tile tile) {
        return tiledSurface.isTileOnScreen(tile.i, tile.j);
    }

    public boolean isNightMode() {
        return nightMode;
    }

    public void setNightMode(boolean nightMode) {
        this.nightMode = nightMode;
    }

    public void zoomIn() {
        mapModel.setPosition(mapModel.getX(), mapModel.getY(), Math.min(mapModel.getZoom() + 1, 23));
        notifyRepaint();
    }

    public void zoomOut() {
        mapModel.setPosition(mapModel.getX(), mapModel.getY(), Math.max(mapModel.getZoom() - 1, 0));
        notifyRepaint();
    }

    public void setJamsVisible(boolean visible) {
        jams.setVisible(visible);
        notifyRepaint();
    }

    public void notifyRepaint() {
        mapView.postInvalidate();
    }

    public void setPositionNoAnimationTo(GeoPoint point) {
        center = point;
        notifyRepaint();
    }

    public GeoPoint getMapCenter() {
        return center;
    }
}
