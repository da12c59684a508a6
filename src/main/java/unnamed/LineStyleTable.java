/*
 * Builds a table of line styles from parsed element events and answers style lookups by speed or
 * id. onAttributes runs at each element start and sets state, which picks the field that the next
 * text in onCharacters fills, and section, which says whether zoom or arrow child elements are
 * expected. When a zoom element ends, onElementEnd turns the fields gathered so far into a
 * LineStyle for each zoom index in its range, under the current style id. findStyles then reads
 * these per-id arrays of 24 zoom entries.
 */
package unnamed;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import ru.yandex.yandexmapkit.utils.Utils;

public final class LineStyleTable extends ResponseHandler {
    private int styleId;
    private float speedFrom;
    private float speedTo;
    /**
     * Per-id style arrays for ids 0 to 19; each inner array has 24 slots indexed by zoom.
     */
    public final LineStyle[][] stylesById;
    /**
     * Per-id arrays for ids of 20 and above, keyed by Integer; as a TreeMap it iterates in
     * ascending id order.
     */
    public final TreeMap highIdStyles;
    private int zoomFrom;
    private int zoomTo;
    private int lineColor;
    private int arrowColor;
    private float lineWidth;
    private float streetWidthModifier;
    private float dash;
    private float space;
    private float thickness;
    private float arrowHeight;
    private float arrowLength;
    private boolean hasArrows;
    /**
     * Zero means incoming text is ignored; any other value names the field the next text fills.
     */
    private int state;
    /**
     * 2 while inside a zoom element, 5 while inside its arrows block, 0 otherwise.
     */
    private int section;

    public LineStyleTable() {
        stylesById = new LineStyle[20][];
        highIdStyles = new TreeMap();
    }

    @Override
    public void onElementEnd(String name) {
        if(name.equals("arrows")) {
            // Section goes back to zero, not to 2, so line_color or line_width elements after the
            // arrows block are not recognised until the next zoom starts.
            section = 0;
        } else if(name.equals("zoom")) {
            section = 0;
            LineStyle[] styles;
            // style ids that do not fit into the array are kept in the map
            if(styleId >= stylesById.length) {
                styles = (LineStyle[])highIdStyles.get(Integer.valueOf(styleId));
                if(styles == null) {
                    styles = new LineStyle[24];
                    highIdStyles.put(Integer.valueOf(styleId), styles);
                }
            } else {
                if(stylesById[styleId] == null) {
                    stylesById[styleId] = new LineStyle[24];
                }

                styles = stylesById[styleId];
            }

            // Fields other than hasArrows and streetWidthModifier are not reset per zoom, so a
            // zoom that omits an element reuses the value left by an earlier one.
            for(int zoom = zoomFrom; zoom <= zoomTo; ++zoom) {
                styles[zoom] = new LineStyle(speedFrom, speedTo, lineColor, lineWidth, streetWidthModifier, hasArrows, arrowColor, dash, space, thickness, arrowHeight, arrowLength);
            }
        }

    }

    @Override
    public void onAttributes(String name, StringMap attributes) {
        // Resetting state at every element start means text inside unrecognised elements is
        // ignored.
        state = 0;
        if(name.equals("style")) {
            state = 1;

            try {
                // A missing or unparseable id leaves the previous styleId in force.
                styleId = Integer.parseInt(attributes.get("id"));
            } catch (Exception e) {
            }

            String value;
            try {
                value = attributes.get("speed_from");
                if(value != null && !value.equals("")) {
                    speedFrom = Float.parseFloat(value);
                } else {
                    speedFrom = -2.0F;
                }
            } catch (NumberFormatException e) {
                speedFrom = -2.0F;
            }

            try {
                value = attributes.get("speed_to");
                if(value != null && !value.equals("")) {
                    speedTo = Float.parseFloat(value);
                } else {
                    // With a bound of -2.0 no positive speed satisfies speed < speedTo, so
                    // findStyles never selects this style by speed.
                    speedTo = -2.0F;
                }
            } catch (NumberFormatException e) {
                speedTo = -2.0F;
            }
        } else if(name.equals("zoom")) {
            hasArrows = false;
            streetWidthModifier = 0.0F;
            section = 2;
            state = 2;
            // Defaults cover the full range 0 to 23 when from is missing or unparseable; parsed
            // values are clamped to that range.
            zoomFrom = 0;
            zoomTo = 23;

            try {
                zoomFrom = Integer.parseInt(attributes.get("from"));
                zoomTo = Integer.parseInt(attributes.get("to"));
                if(zoomFrom < 0) {
                    zoomFrom = 0;
                }

                if(zoomTo > 23) {
                    zoomTo = 23;
                }
            } catch (Exception e) {
            }
        } else if(section == 2) {
            if(name.equals("line_color")) {
                state = 3;
            } else if(name.equals("line_width")) {
                state = 4;
            } else if(name.equals("line_width_street_modifier")) {
                state = 12;
            } else if(name.equals("arrows")) {
                section = 5;
                state = 5;
                hasArrows = true;
            }
        } else if(section == 5) {
            if(name.equals("color")) {
                state = 6;
            } else if(name.equals("dash")) {
                state = 7;
            } else if(name.equals("space")) {
                state = 8;
            } else if(name.equals("thickness")) {
                state = 9;
            } else if(name.equals("arrow_height")) {
                state = 10;
            } else if(name.equals("arrow_length")) {
                state = 11;
            }
        }

    }

    @Override
    public void onCharacters(char[] chars, int length) {
        if(state != 0) {
            switch(state) {
            case 3:
                // Colour text is parsed as hexadecimal through Long so eight-digit values above
                // the int range still parse; the cast keeps the low 32 bits, e.g. FF0000FF gives
                // 4278190335, stored as -16776961.
                lineColor = (int)Long.parseLong(new String(chars, 0, length), 16);
                break;
            case 4:
                lineWidth = Utils.a(chars, 0, length);
                break;
            case 5:
            default:
                break;
            case 6:
                arrowColor = (int)Long.parseLong(new String(chars, 0, length), 16);
                break;
            case 7:
                dash = Utils.a(chars, 0, length);
                break;
            case 8:
                space = Utils.a(chars, 0, length);
                break;
            case 9:
                thickness = Utils.a(chars, 0, length);
                break;
            case 10:
                arrowHeight = Utils.a(chars, 0, length);
                break;
            case 11:
                arrowLength = Utils.a(chars, 0, length);
                break;
            case 12:
                streetWidthModifier = Utils.a(chars, 0, length);
            }
        }

        // Clearing state means only the first text delivery after an element start is stored.
        state = 0;
    }

    /**
     * Returns a whole 24-entry zoom array, which callers index themselves. The speed range is
     * half-open: with speedFrom 0 and speedTo 60, speed 45 matches and speed 60 does not. Array
     * ids are scanned before map ids.
     */
    LineStyle[] findStyles(int id, int zoomIndex, float speed) {
        LineStyle style;
        LineStyle[] styles;
        if(speed > 0.0F) {
            // a positive speed selects the first style set whose speed range contains it
            for(int index = 0; index < stylesById.length; ++index) {
                styles = stylesById[index];
                if(styles != null) {
                    style = styles[zoomIndex];
                    if(style != null && !(speed < style.speedFrom) && !(speed >= style.speedTo)) {
                        return styles;
                    }
                }
            }

            Iterator iterator = highIdStyles.entrySet().iterator();

            while(iterator.hasNext()) {
                Map.Entry entry = (Map.Entry)iterator.next();
                styles = (LineStyle[])entry.getValue();
                if(styles == null) {
                    continue;
                }

                style = styles[zoomIndex];
                if(style != null && !(speed < style.speedFrom) && !(speed >= style.speedTo)) {
                    return styles;
                }
            }
        }

        // Ids at or beyond the array length live in the map, matching where onElementEnd stored them.
        if(id >= stylesById.length) {
            styles = (LineStyle[])highIdStyles.get(Integer.valueOf(id));
        } else {
            styles = stylesById[id];
        }

        return styles;
    }
}
