package unnamed;

/**
 * What RoadLineRenderer last drew on a tile: the data's version and zoom.
 */
public class RoadTileState extends OverlayItem {

	public int zoom;
	private int version = -1;

	public RoadTileState(TileOverlay overlay) {
		super(overlay);
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	@Override
	public void copyStateTo(OverlayItem item) {
		super.copyStateTo(item);
		if (item instanceof RoadTileState) {
			((RoadTileState) item).zoom = zoom;
			((RoadTileState) item).version = version;
		}
	}

	@Override
	protected Object clone() {
		RoadTileState state = new RoadTileState(getItem());
		copyStateTo(state);
		return state;
	}
}
