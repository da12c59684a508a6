/*
 * Draws the road line features of one map tile onto a canvas, using styles from the layer's
 * LineStyleTable. For each feature, drawTile resolves and caches its styles for the current day or
 * night mode, builds a path from its points in canvas units and strokes it. For styles with arrows
 * it then lays a repeating dash-and-arrow pattern along the same points, carrying the pattern's
 * phase from segment to segment. The paints and paths are static and shared by all instances, so
 * colour and width are set for each feature before it is drawn. After drawing, the tile's
 * RoadTileState records the data version and zoom, which prepare compares against newer data to
 * decide on a redraw.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;

import ru.yandex.yandexmapkit.map.Tile;
import ru.yandex.yandexmapkit.utils.Utils;

public final class RoadLineRenderer implements TileOverlay {
    /**
     * Draws arrow shafts and heads with drawLine; its colour and width are overwritten for each
     * feature.
     */
    static Paint strokePaint;
    /**
     * Strokes the road line itself, with round caps and corner rounding of 15.
     */
    static Paint casingPaint;
    static Paint arrowPaint;
    static Path linePath;
    static Path arrowPath;
    private boolean nightMode;
    private final RoadLayer layer;

    static {
        strokePaint = new Paint(Paint.FILTER_BITMAP_FLAG);
        strokePaint.setAntiAlias(true);
        strokePaint.setDither(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        casingPaint = new Paint(strokePaint);
        casingPaint.setPathEffect(new CornerPathEffect(15.0F));
        casingPaint.setStrokeCap(Paint.Cap.ROUND);
        arrowPaint = new Paint(strokePaint);
        arrowPaint.setPathEffect(new CornerPathEffect(5.0F));
        linePath = new Path();
        arrowPath = new Path();
    }

    public RoadLineRenderer(RoadLayer layer) {
        this.layer = layer;
        nightMode = false;
    }

    private boolean drawTile(Tile tile, Canvas canvas) {
        // Nothing is drawn while the layer is hidden.
        boolean ready = isReady();
        boolean drawn;
        try {
            if(ready) {
                TileLineData data = layer.getLineData(tile);
                if(data != null) {
                    // Style arrays and the scale both use 23 minus the tile zoom: zoom 15 gives
                    // index 8 and scale 256, so the origin becomes i * 256 * 128 = i * 32768 in
                    // the units of the feature points.
                    int zoomIndex = 23 - tile.zoom;
                    float scale = (float)Math.pow(2.0D, zoomIndex);
                    float tileSize = Tile.m();
                    int originX = (int)(tile.i * scale * 128.0F);
                    int originY = (int)(tile.j * scale * 128.0F);
                    LineStyleTable styleTable = layer.getStyleTable();
                    drawn = false;
                    int featureCount = data.featureCount;
                    // A feature looks its styles up again when they were found for the other mode.
                    nightMode = layer.getMapController().isNightMode();

                    for(int featureIndex = 0; featureIndex < featureCount; ++featureIndex) {
                        LineFeature feature = data.features[featureIndex];
                        LineStyle[] styles = feature.styles;
                        // Cached styles are reused only when they were resolved for the same mode;
                        // a null result is stored as well, but styles == null makes it look up
                        // again on the next draw.
                        if(styles == null || feature.stylesNight != nightMode) {
                            // night styles are stored under the day id plus 100
                            styles = styleTable.findStyles(nightMode ? feature.styleId + 100 : feature.styleId, zoomIndex, feature.speed);
                            // Without a night-specific style, the day style id is used.
                            if(styles == null && nightMode) {
                                styles = styleTable.findStyles(feature.styleId, zoomIndex, feature.speed);
                            }

                            feature.styles = styles;
                            feature.stylesNight = nightMode;
                        }

                        if(styles != null) {
                            // A style set with no entry for this zoom index leaves the feature
                            // undrawn.
                            LineStyle style = styles[zoomIndex];
                            if(style != null) {
                                int margin = style.margin;
                                int doubleMargin = margin << 1;
                                float boundsScale = tileSize / scale;
                                // The feature's bounding box, taken relative to the origin, is
                                // scaled by boundsScale and grown by margin on every side; the
                                // Utils.a result for that rectangle decides whether the feature is
                                // drawn at all.
                                if(Utils.a((int)((feature.minX - originX) * boundsScale) - margin, (int)((feature.minY - originY) * boundsScale) - margin,
                                        (int)((feature.maxX - feature.minX) * boundsScale) + doubleMargin, doubleMargin + (int)((feature.maxY - feature.minY) * boundsScale))) {
                                    float pointScale = boundsScale * Tile.o();
                                    float width = style.lineWidth;
                                    if(Tile.p()) {
                                        width = (float)(width * 1.5D);
                                    }

                                    // Higher width levels narrow the line: width 6, modifier 1.5
                                    // and level 3 give 6 - 1.5 * 2 = 3.
                                    float strokeWidth = width - style.streetWidthModifier * (feature.widthLevel - 1);
                                    int padding = Utils.a(strokeWidth);
                                    int doublePadding = padding << 1;
                                    int[] points = feature.points;
                                    int coordCount = feature.coordCount;
                                    // Points are x,y pairs in one array of coordCount entries,
                                    // mapped to canvas units relative to the tile origin.
                                    int prevX = (int)((points[0] - originX) * pointScale);
                                    int prevY = (int)((points[1] - originY) * pointScale);
                                    strokePaint.setColor(style.lineColor);
                                    strokePaint.setStrokeWidth(strokeWidth);
                                    casingPaint.setColor(style.lineColor);
                                    casingPaint.setStrokeWidth(strokeWidth);
                                    linePath.rewind();
                                    linePath.moveTo(prevX, prevY);
                                    float endX = 0.0F;
                                    float endY = 0.0F;
                                    boolean lastSegmentVisible = false;
                                    boolean pathStarted = false;
                                    float lastDirY = 0.0F;
                                    float lastDirX = 0.0F;
                                    float lastY = 0.0F;
                                    float lastX = 0.0F;

                                    for(int index = 2; index < coordCount; index += 2) {
                                        int x = (int)((points[index] - originX) * pointScale);
                                        int y = (int)((points[index + 1] - originY) * pointScale);
                                        // Repeated points are skipped, which also keeps the length
                                        // that divides the direction from being zero.
                                        if(prevX != x || prevY != y) {
                                            int dx = x - prevX;
                                            int dy = y - prevY;
                                            float length = (float)Math.sqrt(dx * dx + dy * dy);
                                            float dirX = dx / length;
                                            float dirY = dy / length;
                                            // Segments whose padded bounding box fails the Utils.a
                                            // check become a moveTo gap instead of a drawn line.
                                            if(Utils.a((x > prevX ? prevX : x) - padding, (y > prevY ? prevY : y) - padding,
                                                    Utils.a(x - prevX) + doublePadding, Utils.a(y - prevY) + doublePadding)) {
                                                if(!pathStarted) {
                                                    // The first drawn segment starts 4 units behind its
                                                    // first point, along its own direction.
                                                    linePath.moveTo(prevX - 4.0F * dirX, prevY - 4.0F * dirY);
                                                }

                                                linePath.lineTo(x, y);
                                                pathStarted = true;
                                                lastSegmentVisible = true;
                                                lastY = y;
                                                lastX = x;
                                                lastDirY = dirY;
                                                lastDirX = dirX;
                                            } else {
                                                linePath.moveTo(x, y);
                                                lastSegmentVisible = false;
                                            }

                                            prevY = y;
                                            // extend the line end a little along its direction
                                            endY = dirY * 4.0F + y;
                                            endX = dirX * 4.0F + x;
                                        }

                                        prevX = x;
                                    }

                                    // When the final segment was a gap, the end extension is taken
                                    // from the last drawn segment instead, 4 units past its end
                                    // point.
                                    if(!lastSegmentVisible) {
                                        linePath.moveTo(lastX, lastY);
                                        endX = lastX + 4.0F * lastDirX;
                                        endY = lastY + 4.0F * lastDirY;
                                    }

                                    linePath.lineTo(endX, endY);
                                    // casingPaint strokes the line; strokePaint is used only for
                                    // the arrow shafts and heads below.
                                    canvas.drawPath(linePath, casingPaint);
                                    if(style.hasArrows) {
                                        int arrowPadding = Utils.a(style.thickness) >> 1;
                                        int doubleArrowPadding = arrowPadding << 1;
                                        strokePaint.setColor(style.arrowColor);
                                        arrowPaint.setColor(style.arrowColor);
                                        arrowPath.rewind();
                                        int startX = (int)((points[0] - originX) * pointScale);
                                        int startY = (int)((points[1] - originY) * pointScale);
                                        // distance still to go before the next arrow, carried between segments
                                        float carry = 0.0F;

                                        // The arrow pass walks the same points again, with its own
                                        // padding taken from the arrow thickness.
                                        for(int index = 2; index < coordCount; index += 2) {
                                            int x = (int)((points[index] - originX) * pointScale);
                                            int y = (int)((points[index + 1] - originY) * pointScale);
                                            if(startX != x || startY != y) {
                                                if(Utils.a((x > startX ? startX : x) - arrowPadding,
                                                        (y > startY ? startY : y) - arrowPadding, Utils.a(x - startX) + doubleArrowPadding,
                                                        Utils.a(y - startY) + doubleArrowPadding)) {
                                                    int dx = x - startX;
                                                    int dy = y - startY;
                                                    if(dx != 0 || dy != 0) {
                                                        float fromX = startX;
                                                        float fromY = startY;
                                                        float deltaX = x - fromX;
                                                        float deltaY = y - fromY;
                                                        float length = (float)Math.sqrt(dx * dx + dy * dy);
                                                        float dirX = deltaX / length;
                                                        float dirY = deltaY / length;
                                                        float spaceLength = style.space;
                                                        float dashLength = style.dash;
                                                        // One period is a dash followed by a space;
                                                        // arrowLength sets how far back from the tip the
                                                        // head lines reach.
                                                        float period = dashLength + spaceLength;
                                                        float headHeight = style.arrowHeight;
                                                        float headLength = style.arrowLength;
                                                        float thickness = style.thickness;
                                                        // The direction turned by 90 degrees and scaled by
                                                        // headHeight, so each head line ends headHeight to
                                                        // one side of the shaft.
                                                        float normalX = -dirY * headHeight;
                                                        float normalY = dirX * headHeight;
                                                        strokePaint.setStrokeWidth(thickness);
                                                        arrowPaint.setStrokeWidth(thickness);
                                                        // A carry above the space length means a dash begun
                                                        // in an earlier segment is still open, with
                                                        // overshoot units left. If this segment is long
                                                        // enough, its head is drawn overshoot units in;
                                                        // otherwise the open dash runs to the segment end.
                                                        if(carry > spaceLength) {
                                                            if(length >= carry - spaceLength) {
                                                                float overshoot = carry - spaceLength;
                                                                float tipX = dirX * overshoot + fromX;
                                                                float tipY = dirY * overshoot + fromY;
                                                                float baseX = tipX - dirX * headLength;
                                                                float baseY = tipY - dirY * headLength;
                                                                arrowPath.lineTo(dirX * overshoot * 0.35F + tipX,
                                                                        overshoot * dirY * 0.35F + tipY);
                                                                canvas.drawLine(tipX, tipY, baseX + normalX, baseY + normalY, strokePaint);
                                                                canvas.drawLine(tipX, tipY, baseX - normalX, baseY - normalY, strokePaint);
                                                            } else {
                                                                arrowPath.lineTo(x, y);
                                                            }
                                                        }

                                                        // For dash 20, space 10 and carry 0, a 100-unit
                                                        // segment gives three whole periods and a tail of
                                                        // 10, so carry becomes 20. As 10 is under the dash
                                                        // length, a partial dash runs from offset 90 to the
                                                        // end, and the next segment finishes it after
                                                        // overshoot 20 - 10 = 10 units. A 110-unit segment
                                                        // leaves a tail of 20, enough for a fourth full
                                                        // dash.
                                                        if(length <= carry) {
                                                            carry -= length;
                                                        } else {
                                                            float remaining = length - carry;
                                                            float dashStartX = fromX + dirX * carry;
                                                            float dashStartY = fromY + dirY * carry;
                                                            int dashCount = (int)(remaining / period);
                                                            float tail = remaining - dashCount * period;
                                                            carry = period - tail;
                                                            if(tail >= dashLength) {
                                                                dashCount++;
                                                            }

                                                            int dashIndex = 0;
                                                            float offset = 0.0F;
                                                            // Each dash is a shaft from offset to offset + dash,
                                                            // plus two head lines meeting at its tip.
                                                            while(dashIndex < dashCount) {
                                                                float tipOffset = offset + dashLength;
                                                                float tipX = dirX * tipOffset + dashStartX;
                                                                float tipY = dashStartY + tipOffset * dirY;
                                                                float baseX = tipX - dirX * headLength;
                                                                float baseY = tipY - dirY * headLength;
                                                                canvas.drawLine(tipX, tipY, baseX + normalX, baseY + normalY, strokePaint);
                                                                canvas.drawLine(tipX, tipY, baseX - normalX, baseY - normalY, strokePaint);
                                                                canvas.drawLine(dashStartX + dirX * offset, dashStartY + dirY * offset, tipX,
                                                                        tipY, strokePaint);
                                                                dashIndex++;
                                                                offset += period;
                                                            }

                                                            // The open dash carried in from the previous segment
                                                            // is flushed before a new one can begin.
                                                            canvas.drawPath(arrowPath, arrowPaint);
                                                            arrowPath.rewind();
                                                            // A tail shorter than the dash starts an open dash
                                                            // that the next segment continues through carry.
                                                            if(tail < dashLength) {
                                                                float tailOffset = dashCount * period;
                                                                arrowPath.moveTo(dirX * tailOffset + dashStartX, tailOffset * dirY + dashStartY);
                                                                arrowPath.lineTo(x, y);
                                                            }
                                                        }
                                                    }
                                                }

                                                // The start point moves on even when the segment
                                                // fails the check, while carry stays unchanged.
                                                startX = x;
                                                startY = y;
                                            }
                                        }

                                        // Draws any open dash still pending after the last
                                        // segment.
                                        canvas.drawPath(arrowPath, arrowPaint);
                                        arrowPath.rewind();
                                    }

                                    drawn = true;
                                }
                            }
                        }
                    }

                    try {
                        // The RoadTileState returned by tile.b(this) stores the version and zoom
                        // of the data just drawn, for prepare to compare later; a failure here
                        // still returns the drawing result.
                        RoadTileState state = (RoadTileState)tile.b(this);
                        state.setVersion(data.version);
                        state.zoom = data.zoom;
                        return drawn;
                    } catch (Throwable e) {
                        return drawn;
                    }
                }
            }

            drawn = false;
        } catch (Throwable e) {
            // Any error during drawing reports the tile as not drawn.
            drawn = false;
        }

        return drawn;
    }

    @Override
    public OverlayItem getState() {
        // Each call creates a new RoadTileState bound to this renderer.
        return new RoadTileState(this);
    }

    @Override
    public boolean prepare(Tile tile) {
        RoadTileState state = (RoadTileState)tile.b(this);
        if(layer.isVisible()) {
            TileLineData data = layer.getLineData(tile);
            if(data != null) {
                // A redraw is needed when no state is recorded, the data version is newer, or the
                // data zoom is nearer the tile zoom than the recorded zoom. For example, tile zoom
                // 12, recorded zoom 10 and data zoom 11 give 2 - 1 = 1 > 0, so the result is true.
                return state == null || state.getVersion() < data.version || !((Math.abs(state.zoom - tile.zoom) - Math.abs(data.zoom - tile.zoom)) <= 0);
            }
        }

        return false;
    }

    @Override
    public boolean draw(Tile tile, Canvas canvas) {
        return drawTile(tile, canvas);
    }

    @Override
    public boolean isReady() {
        // Readiness follows layer visibility, which drawTile also checks before drawing.
        return layer.isVisible();
    }

    @Override
    public byte getZOrder() {
        return 0;
    }
}
