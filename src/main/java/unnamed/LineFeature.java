package unnamed;

/**
 * One polyline: x,y pairs in world units (coordCount ints used), its bounding box, style id (the
 * night set is id + 100), speed (above 0 picks the style by speed) and width level.
 */
public class LineFeature {
	public int styleId;
	public float speed;
	public int minX, minY, maxX, maxY;
	public int widthLevel = 1;
	public int[] points;
	public int coordCount;
	/** Cached style set, null until looked up, and whether it was looked up for night mode. */
	public LineStyle[] styles;
	public boolean stylesNight;
}
