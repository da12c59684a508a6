package unnamed;

/**
 * A world point in zoom-23 units, the units of MapModel's position.
 */
public class GeoPoint {

	public long x, y;

	public GeoPoint() {
	}

	public GeoPoint(long x, long y) {
		this.x = x;
		this.y = y;
	}
}
