/*
 * Routes clicks on the map's control buttons to the shared controller by comparing the clicked
 * view with each button it holds: zoom in, zoom out, find the user's location, and toggle
 * traffic-jam visibility. Views that match no button are ignored.
 */
package unnamed;

import android.view.View;

import ru.yandex.yandexmapkit.MapController;

public class MapControlsClickListener implements View.OnClickListener {
    final MapController controller;

    public MapControlsClickListener(MapController mapController) {
        this.controller = mapController;
    }

    @Override
    public void onClick(View view) {
        if (view.equals(controller.zoomInButton)) {
            controller.zoomIn();
            return;
        } else if (view.equals(controller.zoomOutButton)) {
            controller.zoomOut();
            return;
        } else if (view.equals(controller.findMeButton)) {
            controller.mOverlayManager.getMyLocation().findMe();
            return;
        } else if (view.equals(controller.semaphoreButton)) {
            // Inverts the jams layer's current visibility, so each click flips it.
            controller.setJamsVisible(!controller.jams.isVisible());
            return;
        } else {
            return;
        }
    }
}
