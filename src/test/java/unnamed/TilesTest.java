package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import ru.yandex.yandexmapkit.MapController;
import ru.yandex.yandexmapkit.map.FileCache;
import ru.yandex.yandexmapkit.map.MapLayer;
import ru.yandex.yandexmapkit.map.Tile;

public class TilesTest extends MapTest {

    static Tile tile(long key) {
        return new Tile(RuntimeEnvironment.getApplication(), key, 0, 0, 1, 1, "map", false, false);
    }

    static Bitmap bitmap() {
        return Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
    }

    @Test
    public void cacheEvictsTheLeastRecentlyUsedPastCapacity() {
        TileCache cache = new TileCache(12, 3);
        Tile[] tiles = new Tile[6];
        for (int i = 1; i <= 3; i++) {
            cache.putTile(i, tiles[i] = tile(i));
        }
        cache.touch(tiles[1]);
        assertSame(tiles[2], cache.getTile(2));
        cache.putTile(4, tiles[4] = tile(4));
        assertNull(cache.getTile(3));
        cache.putTile(5, tiles[5] = tile(5));
        assertNull(cache.getTile(1));
        assertSame(tiles[2], cache.getTile(2));
        assertSame(tiles[4], cache.getTile(4));
        assertSame(tiles[5], cache.getTile(5));
    }

    @Test
    public void cacheReleasesBitmapsInBatchesSparingTilesInUse() {
        TileCache cache = new TileCache(12, 10);
        List<Tile> tiles = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            Tile tile = tile(i);
            tile.a(bitmap());
            tile.w = i == 0;
            cache.putTile(i, tile);
            tiles.add(tile);
        }
        cache.releaseUnused();
        // batches of 12 / 6 = 2, oldest first, the tile in use kept
        assertNotNull(tiles.get(0).q());
        assertNull(tiles.get(1).q());
        assertNull(tiles.get(2).q());
        assertNotNull(tiles.get(3).q());

        for (int i = 0; i < 13; i++) {
            cache.retain(tiles.get(4));
        }
        assertNotNull(tiles.get(4).q());
        cache.retain(tiles.get(4));
        assertNull(tiles.get(3).q());
        assertNull(tiles.get(4).q());
    }

    @Test
    public void managerMakesOneTilePerPlaceAndTheEmptyTileElsewhere() {
        MapController controller = controller();
        TileManager manager = TileManager.getInstance();
        Tile tile = manager.getOrCreateTile(3, 5, 4, 1);
        assertEquals(3, tile.i);
        assertEquals(5, tile.j);
        assertSame(tile, manager.getOrCreateTile(3, 5, 4, 1));
        assertSame(TileManager.emptyTile, manager.getOrCreateTile(16, 0, 4, 1));
        assertSame(TileManager.emptyTile, manager.getOrCreateTile(-1, 0, 4, 1));

        MapLayer service = new MapLayer();
        service.layerId = 7;
        service.isService = true;
        controller.mapLayers.add(service);
        assertTrue(manager.getOrCreateTile(3, 5, 4, 7) instanceof ServiceTile);
    }

    @Test
    public void loadStatesThroughTheFileCache() {
        MapController controller = controller();
        FileCache fileCache = new FileCache();
        TileManager manager = new TileManager(fileCache, controller);
        MapLayer layer = controller.getMapLayerByLayerId(1);
        layer.version = 2;

        Tile missing = manager.getOrCreateTile(1, 1, 2, 1);
        manager.requestTile(missing);
        assertEquals(1, missing.l);
        manager.clearFileCache();
        assertEquals(3, missing.l);
        missing.x = true;
        missing.l = 0;
        manager.requestTile(missing);
        manager.clearFileCache();
        assertEquals(2, missing.l);
        assertTrue(controller.getTileDownloader().queue.contains(missing));

        Tile stored = manager.getOrCreateTile(2, 2, 2, 1);
        stored.a(new byte[]{1, 2, 0, 0, 5, 6, 7, 8});
        stored.a(2);
        fileCache.a(stored, manager);
        Tile fresh = new Tile(RuntimeEnvironment.getApplication(), stored.l(), 2, 2, 2, 1, "map", false, false);
        fresh.a(2);
        manager.requestTile(fresh);
        manager.clearFileCache();
        assertEquals(3, fresh.l);
        assertEquals(1, fresh.k);
        assertTrue(fresh.v);

        Tile stale = new Tile(RuntimeEnvironment.getApplication(), stored.l(), 2, 2, 2, 1, "map", false, false);
        manager.requestTile(stale);
        manager.clearFileCache();
        assertEquals(5, stale.l);
        assertTrue(controller.getTileDownloader().queue.contains(stale));
    }

    /** Records the order in which it is drawn onto tiles. */
    static class OrderOverlay implements TileOverlay {
        final byte z;
        final List<Byte> drawn;

        OrderOverlay(int z, List<Byte> drawn) {
            this.z = (byte) z;
            this.drawn = drawn;
        }

        public boolean prepare(Tile tile) {
            return tile.b(this) == null;
        }

        public boolean draw(Tile tile, Canvas canvas) {
            drawn.add(z);
            return true;
        }

        public OverlayItem getState() {
            return new OverlayItem(this);
        }

        public byte getZOrder() {
            return z;
        }

        public boolean isReady() {
            return true;
        }
    }

    @Test
    public void gridIsLaidOutDrawnAndConvertedWithOverlaysInZOrder() throws Exception {
        MapController controller = controller();
        TileRenderer renderer = controller.getTiledSurface();
        List<Byte> drawn = new ArrayList<>();
        renderer.addLayer(new OrderOverlay(5, drawn));
        renderer.addLayer(new OrderOverlay(1, drawn));
        controller.getMapModel().setPosition(3 * 128 * 4 + 256, 2 * 128 * 4 + 256, 21);
        renderer.setViewSize(512, 512);

        GeoPoint centre = new GeoPoint(controller.getMapModel().getX(), controller.getMapModel().getY());
        PointF screen = renderer.toScreenPoint(centre);
        assertEquals(256f, screen.x, 0.01f);
        assertEquals(256f, screen.y, 0.01f);
        GeoPoint back = renderer.toRotatedWorldPoint(100, 400, null);
        PointF again = renderer.toScreenPoint(back);
        assertEquals(100f, again.x, 1f);
        assertEquals(400f, again.y, 1f);
        assertTrue(renderer.isTileOnScreen(3, 2));
        assertFalse(renderer.isTileOnScreen(9, 9));

        // Turned by 30°, the tile under the centre is drawn where its world position puts it,
        // whether the turned grid's top left corner is negative (300) or positive (1792).
        controller.getMapRotator().setAngle(30);
        for (int position : new int[] {300, 3 * 128 * 4 + 256}) {
            controller.getMapModel().setPosition(position, position, 21);
            controller.getMapRotator().setPivot(new GeoPoint(position, position));
            int index = position / 512;
            Bitmap marker = bitmap();
            TileManager.getInstance().getOrCreateTile(index, index, 21, 1).a(marker);
            renderer.updateViewport();
            List<PointF> corners = new ArrayList<>();
            renderer.draw(new Canvas() {
                @Override
                public void drawBitmap(Bitmap bitmap, android.graphics.Rect src, android.graphics.RectF dst, android.graphics.Paint paint) {
                    if (bitmap == marker) {
                        corners.add(new PointF(dst.left, dst.top));
                    }
                }
            });
            PointF expected = renderer.toScreenPoint(new GeoPoint(index * 512, index * 512));
            assertEquals(expected.x, corners.get(0).x, 0.5f);
            assertEquals(expected.y, corners.get(0).y, 0.5f);
        }
        controller.getMapRotator().setAngle(0);
        controller.getMapModel().setPosition(3 * 128 * 4 + 256, 2 * 128 * 4 + 256, 21);
        renderer.updateViewport();

        Tile visible = TileManager.getInstance().getOrCreateTile(3, 2, 21, 1);
        assertTrue(visible.w);
        renderer.startThread();
        waitFor(() -> visible.q() != null);
        assertNotNull(visible.q());
        assertEquals(Byte.valueOf((byte) 1), drawn.get(0));
        assertEquals(Byte.valueOf((byte) 5), drawn.get(1));

        List<Bitmap> bitmaps = new ArrayList<>();
        renderer.draw(new Canvas() {
            @Override
            public void drawBitmap(Bitmap bitmap, android.graphics.Rect src, android.graphics.RectF dst, android.graphics.Paint paint) {
                bitmaps.add(bitmap);
            }
        });
        renderer.stopThread().join(2000);
        assertEquals(9, bitmaps.size());
        assertTrue(bitmaps.contains(visible.q()));
    }

    @Test
    public void aTileThatFailsToConvertIsDroppedAndTheQueueMovesOn() throws Exception {
        MapController controller = controller();
        TileRenderer renderer = controller.getTiledSurface();
        List<Tile> failing = new CopyOnWriteArrayList<>();
        List<Byte> drawn = new CopyOnWriteArrayList<>();
        renderer.addLayer(new OrderOverlay(1, drawn) {
            @Override
            public boolean draw(Tile tile, Canvas canvas) {
                if (failing.isEmpty()) {
                    failing.add(tile);
                }
                if (failing.get(0) == tile) {
                    throw new IllegalStateException("no bitmap for this tile");
                }
                return super.draw(tile, canvas);
            }
        });
        controller.getMapModel().setPosition(3 * 128 * 4 + 256, 2 * 128 * 4 + 256, 21);
        renderer.setViewSize(512, 512);
        renderer.startThread();
        waitFor(() -> drawn.size() >= 8);
        renderer.stopThread().join(2000);
        assertTrue(drawn.size() >= 8);
        assertNull(failing.get(0).q());
    }
}
