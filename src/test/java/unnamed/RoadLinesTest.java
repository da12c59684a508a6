package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import ru.yandex.yandexmapkit.MapController;
import ru.yandex.yandexmapkit.map.Tile;

public class RoadLinesTest extends MapTest {

    static final String MARKUP = "<styles>"
            + "<style id='1'><zoom from='0' to='5'><line_color>FFFF0000</line_color><line_width>6</line_width>"
            + "<line_width_street_modifier>1</line_width_street_modifier><arrows><color>FF0000FF</color><dash>10</dash>"
            + "<space>5</space><thickness>2</thickness><arrow_height>3</arrow_height><arrow_length>4</arrow_length></arrows>"
            + "</zoom><zoom from='6' to='23'><line_color>FF00FF00</line_color><line_width>2</line_width></zoom></style>"
            + "<style id='101'><zoom from='0' to='23'><line_color>FF222222</line_color><line_width>6</line_width></zoom></style>"
            + "<style id='30' speed_from='40' speed_to='60'><zoom from='0' to='23'><line_color>FFFFFF00</line_color>"
            + "<line_width>3</line_width></zoom></style>"
            + "<style id='2' speed_from='1' speed_to='abc'><zoom><line_color>FF00FFFF</line_color></zoom></style>"
            + "</styles>";

    static LineStyleTable table() throws Exception {
        LineStyleTable table = new LineStyleTable();
        ResponseParser.parse(new StringReader(MARKUP), table);
        return table;
    }

    @Test
    public void stylesFromMarkupByIdZoomAndSpeed() throws Exception {
        LineStyleTable table = table();
        LineStyle near = table.findStyles(1, 2, 0)[2];
        assertEquals(0xFFFF0000, near.lineColor);
        assertEquals(6f, near.lineWidth, 0);
        assertTrue(near.hasArrows);
        assertEquals(0xFF0000FF, near.arrowColor);
        assertEquals(10f, near.dash, 0);
        LineStyle far = table.findStyles(1, 10, 0)[10];
        assertEquals(0xFF00FF00, far.lineColor);
        assertFalse(far.hasArrows);
        assertEquals(0f, far.streetWidthModifier, 0);

        assertEquals(0xFFFFFF00, table.findStyles(7, 2, 40)[2].lineColor);
        assertEquals(0xFFFFFF00, table.findStyles(7, 2, 59.9f)[2].lineColor);
        // the speed range is half-open, and an unreadable bound matches no speed
        assertNull(table.findStyles(7, 2, 60));
        assertNull(table.findStyles(9, 2, 1));
        assertEquals(-2f, table.findStyles(2, 2, 0)[2].speedTo, 0);
    }

    /** Records the colours of the lines and paths drawn. */
    static class RecordingCanvas extends Canvas {
        final List<Integer> paths = new ArrayList<>();
        final List<Integer> lines = new ArrayList<>();

        @Override
        public void drawPath(Path path, Paint paint) {
            paths.add(paint.getColor());
        }

        @Override
        public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
            lines.add(paint.getColor());
        }
    }

    static TileLineData line(int version, int zoom, Tile tile) {
        // world units: a tile at zoom 21 spans 512, half a pixel each
        int x = tile.i * 512, y = tile.j * 512;
        LineFeature feature = new LineFeature();
        feature.styleId = 1;
        feature.points = new int[]{x + 40, y + 100, x + 400, y + 100};
        feature.coordCount = 4;
        feature.minX = x + 40;
        feature.maxX = x + 400;
        feature.minY = feature.maxY = y + 100;
        TileLineData data = new TileLineData();
        data.features = new LineFeature[]{feature};
        data.featureCount = 1;
        data.version = version;
        data.zoom = zoom;
        return data;
    }

    static void draw(RoadLineRenderer renderer, Tile tile, Canvas canvas) {
        if (renderer.prepare(tile)) {
            tile.a(renderer);
        }
        renderer.draw(tile, canvas);
    }

    @Test
    public void roadLineDrawnWithItsStyleAndRedrawnOnlyForNewerOrCloserData() throws Exception {
        MapController controller = controller();
        RoadLayer layer = controller.jams;
        ResponseParser.parse(new StringReader(MARKUP), layer.getStyleTable());
        RoadLineRenderer renderer = new RoadLineRenderer(layer);
        Tile tile = new Tile(RuntimeEnvironment.getApplication(), 1L, 3, 2, 21, 1, "map", false, false);
        layer.setLineData(tile, line(1, 19, tile));
        assertFalse(renderer.prepare(tile));

        layer.setVisible(true);
        assertTrue(renderer.prepare(tile));
        RecordingCanvas canvas = new RecordingCanvas();
        draw(renderer, tile, canvas);
        assertEquals(Integer.valueOf(0xFFFF0000), canvas.paths.get(0));
        // 180 px of dash 10 + space 5: 12 arrows of 3 strokes each
        assertEquals(36, canvas.lines.size());
        assertEquals(Integer.valueOf(0xFF0000FF), canvas.lines.get(0));
        assertFalse(renderer.prepare(tile));

        layer.setLineData(tile, line(1, 20, tile));
        assertTrue(renderer.prepare(tile));
        draw(renderer, tile, new RecordingCanvas());
        layer.setLineData(tile, line(1, 22, tile));
        assertFalse(renderer.prepare(tile));
        layer.setLineData(tile, line(2, 20, tile));
        assertTrue(renderer.prepare(tile));
    }

    @Test
    public void nightModeSwitchRestylesEveryTile() throws Exception {
        MapController controller = controller();
        RoadLayer layer = controller.jams;
        ResponseParser.parse(new StringReader(MARKUP), layer.getStyleTable());
        layer.setVisible(true);
        RoadLineRenderer renderer = new RoadLineRenderer(layer);
        Tile first = new Tile(RuntimeEnvironment.getApplication(), 1L, 3, 2, 21, 1, "map", false, false);
        Tile second = new Tile(RuntimeEnvironment.getApplication(), 2L, 4, 2, 21, 1, "map", false, false);
        layer.setLineData(first, line(1, 21, first));
        layer.setLineData(second, line(1, 21, second));
        draw(renderer, first, new RecordingCanvas());
        draw(renderer, second, new RecordingCanvas());

        controller.setNightMode(true);
        RecordingCanvas onFirst = new RecordingCanvas();
        RecordingCanvas onSecond = new RecordingCanvas();
        renderer.draw(first, onFirst);
        renderer.draw(second, onSecond);
        assertEquals(Integer.valueOf(0xFF222222), onFirst.paths.get(0));
        assertEquals(Integer.valueOf(0xFF222222), onSecond.paths.get(0));
    }
}
