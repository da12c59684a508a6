/*
 * Stand-in for the map library's MapView (the library is served by no registry). It holds its
 * MapController and draws no map: the renderer is not rebuilt here.
 */
package ru.yandex.yandexmapkit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MapView extends View {

    final MapController mapController;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mapController = new MapController(this);
    }

    public MapController getMapController() {
        return mapController;
    }
}
