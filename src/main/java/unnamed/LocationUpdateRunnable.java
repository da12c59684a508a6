/*
 * Calls the overlay's static a, builds a NetworkInfoListener from c and passes it to a only when b
 * returns null, then sends message 1 through d.
 */
package unnamed;

import ru.yandex.yandexmapkit.overlay.location.MyLocationOverlay;

public class LocationUpdateRunnable implements Runnable {
    final MyLocationOverlay overlay;
    
    public LocationUpdateRunnable(MyLocationOverlay owner) {
        overlay = owner;
    }
    
    @Override
    public void run() {
        MyLocationOverlay.a(overlay);
        if (MyLocationOverlay.b(overlay) == null) {
            MyLocationOverlay.a(overlay,
                    new NetworkInfoListener(MyLocationOverlay.c(overlay), true));
        }
        MyLocationOverlay.d(overlay).sendEmptyMessage(1);
    }
}
