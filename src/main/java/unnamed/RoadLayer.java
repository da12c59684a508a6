package unnamed;

import java.util.HashMap;

import ru.yandex.yandexmapkit.MapController;
import ru.yandex.yandexmapkit.map.Tile;

/**
 * The traffic (jams) layer: road lines for each tile, drawn with its style table while the layer
 * is visible.
 */
public class RoadLayer {

	private final MapController mapController;
	private final LineStyleTable styleTable = new LineStyleTable();
	private final HashMap<Long, TileLineData> lineData = new HashMap<Long, TileLineData>();
	private volatile boolean visible;

	public RoadLayer(MapController mapController) {
		this.mapController = mapController;
	}

	public synchronized TileLineData getLineData(Tile tile) {
		return lineData.get(tile.l());
	}

	public synchronized void setLineData(Tile tile, TileLineData data) {
		lineData.put(tile.l(), data);
	}

	public LineStyleTable getStyleTable() {
		return styleTable;
	}

	public MapController getMapController() {
		return mapController;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}
}
