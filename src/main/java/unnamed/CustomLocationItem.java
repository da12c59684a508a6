/*
 * Location marker that keeps the drawable given at construction and an optional replacement,
 * choosing between them each time getDrawable is called.
 */
package unnamed;

import android.graphics.drawable.Drawable;

import ru.yandex.yandexmapkit.overlay.location.MyLocationItem;
import ru.yandex.yandexmapkit.utils.GeoPoint;

public class CustomLocationItem extends MyLocationItem {

    private Drawable defaultDrawable;
    private Drawable customDrawable;
    private boolean useCustomDrawable = false;
    
    /**
     * Starts hidden with priority 126, one below LogoItem's 127.
     */
    public CustomLocationItem(GeoPoint gp, Drawable d) {
        super(gp, d);
        defaultDrawable = d;
        b(2);
        setPriority((byte) 126);
        setVisible(false);
    }
    
    public void setCustomDrawable(Drawable customDrawable) {
        this.customDrawable = customDrawable;
    }
    
    public void setUseCustomDrawable(boolean useCustomDrawable) {
        this.useCustomDrawable = useCustomDrawable;
    }
    
    boolean isUseCustomDrawable() {
        return useCustomDrawable;
    }
    
    @Override
    public Drawable getDrawable() {
        // The chosen drawable is also stored with setDrawable, so the item's state matches what is
        // returned; in the other branch the default is restored before delegating.
        if (c() && customDrawable != null) {
            setDrawable(customDrawable);
            return customDrawable;
        } else {
            setDrawable(defaultDrawable);
            return super.getDrawable();
        }
    }
}
