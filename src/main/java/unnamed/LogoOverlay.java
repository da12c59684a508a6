/*
 * Overlay with priority -128, the smallest byte value, holding one logo item whose screen point is
 * recomputed on every prepareDraw before the prepared list is returned.
 */
package unnamed;

import android.content.Context;

import java.util.List;

import ru.yandex.yandexmapkit.MapController;
import ru.yandex.yandexmapkit.R;
import ru.yandex.yandexmapkit.overlay.Overlay;
import ru.yandex.yandexmapkit.utils.GeoPoint;
import ru.yandex.yandexmapkit.utils.ScreenPoint;

public class LogoOverlay extends Overlay {

    LogoItem logoItem;

    public LogoOverlay(MapController mapContr) {
        super(mapContr);
        setPriority((byte) -128);
        Context context = mapContr.getContext();
        logoItem = new LogoItem(new GeoPoint(0.0, 0.0), context.getResources().getDrawable(
                R.drawable.ymk_ya_logo));
        addOverlayItem(logoItem);

        d.add(logoItem);
    }

    @Override
    public List prepareDraw() {
        // Places the item's offset center 10 pixels in from the left and bottom edges; with height
        // 800 and offsetCenterY 20, y is 770.
        float x = logoItem.getOffsetCenterX() + 10;
        float y = this.getMapController().getMapView().getMeasuredHeight()
                - logoItem.getOffsetCenterY() - 10;
        logoItem.setScreenPoint(new ScreenPoint(x, y));
        return getPrepareDrawList();
    }

}
