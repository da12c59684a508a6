/*
 * Contract for layers drawn over a tile: prepare, draw onto a canvas, expose state, and sort by z
 * order.
 */
package unnamed;

import android.graphics.Canvas;

import ru.yandex.yandexmapkit.map.Tile;

public interface TileOverlay {
	
	public boolean prepare(Tile forTile);
	
	public boolean draw(Tile tile, Canvas onto);
	
	public OverlayItem getState();
	
	public byte getZOrder(); // sort key used by ZOrderComparator
	
	public boolean isReady();

}
