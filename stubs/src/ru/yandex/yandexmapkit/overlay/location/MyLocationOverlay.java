/*
 * Stand-in for the map library's my-location overlay: its item, its handler and its network
 * listener. No location provider is here, so starting location requests does nothing.
 */
package ru.yandex.yandexmapkit.overlay.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import ru.yandex.yandexmapkit.MapController;
import ru.yandex.yandexmapkit.overlay.Overlay;
import ru.yandex.yandexmapkit.utils.GeoPoint;
import unnamed.CustomLocationItem;
import unnamed.NetworkInfoListener;

public class MyLocationOverlay extends Overlay {

    final Context context;
    final Handler handler = new Handler(Looper.getMainLooper());
    final MyLocationItem item = new CustomLocationItem(new GeoPoint(0, 0), null);
    NetworkInfoListener networkInfoListener;

    public MyLocationOverlay(MapController mapController) {
        super(mapController);
        context = mapController.getContext();
        addOverlayItem(item);
    }

    /** Starts location requests. */
    public static void a(MyLocationOverlay overlay) {
    }

    public static NetworkInfoListener b(MyLocationOverlay overlay) {
        return overlay.networkInfoListener;
    }

    public static void a(MyLocationOverlay overlay, NetworkInfoListener listener) {
        overlay.networkInfoListener = listener;
    }

    public static Context c(MyLocationOverlay overlay) {
        return overlay.context;
    }

    public static Handler d(MyLocationOverlay overlay) {
        return overlay.handler;
    }

    public Context c() {
        return context;
    }

    public Handler k() {
        return handler;
    }

    public MyLocationItem getMyLocationItem() {
        return item;
    }

    /** Centres the map on the my-location item. */
    public void findMe() {
        getMapController().setPositionNoAnimationTo(item.getGeoPoint());
    }
}
