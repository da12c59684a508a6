package unnamed;

/**
 * The road lines of one tile. zoom is the zoom of the source data, which may differ from the
 * tile's; version grows with each reload.
 */
public class TileLineData {
	public int featureCount;
	public LineFeature[] features;
	public int version;
	public int zoom;
}
