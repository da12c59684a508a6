/*
 * Stand-in for the map library's MapView: it holds its MapController, runs the project's tile
 * renderer while attached, and hands it its size and its canvas.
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
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mapController.getTiledSurface().startThread();
    }

    @Override
    protected void onDetachedFromWindow() {
        mapController.getTiledSurface().stopThread();
        super.onDetachedFromWindow();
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
