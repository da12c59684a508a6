package unnamed;

/**
 * How a road line is drawn at one zoom. margin is how far the drawing can reach outside the
 * line's bounding box: half the widest stroke (1.5 times on high-density tiles), the arrow heads,
 * and the 4 px end stubs.
 */
public class LineStyle {
	public final float speedFrom, speedTo;
	public final int lineColor;
	public final float lineWidth;
	public final float streetWidthModifier;
	public final boolean hasArrows;
	public final int arrowColor;
	public final float dash, space, thickness, arrowHeight, arrowLength;
	public final int margin;

	public LineStyle(float speedFrom, float speedTo, int lineColor, float lineWidth, float streetWidthModifier,
			boolean hasArrows, int arrowColor, float dash, float space, float thickness, float arrowHeight,
			float arrowLength) {
		this.speedFrom = speedFrom;
		this.speedTo = speedTo;
		this.lineColor = lineColor;
		this.lineWidth = lineWidth;
		this.streetWidthModifier = streetWidthModifier;
		this.hasArrows = hasArrows;
		this.arrowColor = arrowColor;
		this.dash = dash;
		this.space = space;
		this.thickness = thickness;
		this.arrowHeight = arrowHeight;
		this.arrowLength = arrowLength;
		float reach = lineWidth * 1.5f / 2;
		if (hasArrows) {
			reach = Math.max(reach, arrowHeight + thickness / 2);
		}
		margin = (int) Math.ceil(reach) + 4;
	}
}
