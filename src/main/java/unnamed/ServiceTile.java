package unnamed;

import android.content.Context;

import ru.yandex.yandexmapkit.map.Tile;

/**
 * Tile of a service layer, processed by the renderer's load worker.
 */
public class ServiceTile extends Tile {

	public ServiceTile(Context context, long key, int x, int y, int zoom, int layerId, String requestName,
			boolean service) {
		super(context, key, x, y, zoom, layerId, requestName, service, false);
	}

	/**
	 * Converts the tile's data and overlays into its bitmap.
	 */
	void convert(TileStats scratch) {
		Tile.a(this);
	}
}
