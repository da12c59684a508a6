/*
 * Overlay item whose priority is set to 127, the largest byte value, right after construction.
 */
package unnamed;

import android.graphics.drawable.Drawable;

import ru.yandex.yandexmapkit.overlay.OverlayItem;
import ru.yandex.yandexmapkit.utils.GeoPoint;

public class LogoItem extends OverlayItem {
    public LogoItem(GeoPoint geoPoint, Drawable drawable) {
        super(geoPoint, drawable);
        setPriority((byte) 127);
    }
}
