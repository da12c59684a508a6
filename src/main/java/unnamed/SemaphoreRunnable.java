/*
 * Holds a controller and a callback so that the callback is passed to the controller's semaphore
 * button only when run is called, on whatever thread runs it.
 */
package unnamed;

import ru.yandex.yandexmapkit.MapController;

public class SemaphoreRunnable implements Runnable {
    final MapController controller;
    final SemaphoreCallback target;

    public SemaphoreRunnable(MapController mapController, SemaphoreCallback semaphoreCallback) {
        this.controller = mapController;
        this.target = semaphoreCallback;
    }

    public void run() {
        this.controller.semaphoreButton.a(this.target);
    }
}
