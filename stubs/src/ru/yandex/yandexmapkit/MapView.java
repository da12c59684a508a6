/*
 * Stand-in for the map library's MapView: it holds its MapController and hands its size and its
 * canvas to the project's tile renderer.
 */
package ru.yandex.yandexmapkit;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

public class MapView extends View {

    /** When true, every tile manager shares one tile cache. */
    static boolean shareMemory;

    final MapController mapController;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mapController = new MapController(this);
    }

    public static boolean isShareMemory() {
        return shareMemory;
    }

    public MapController getMapController() {
        return mapController;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        mapController.getTiledSurface().setViewSize(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mapController.getTiledSurface().updateViewport();
        mapController.getTiledSurface().draw(canvas);
    }
}
