/*
 * Keeps a grid of map tiles that matches the current view, paints it onto a Canvas, and runs a
 * background thread that works through tiles queued for processing. updateViewport reads position
 * and zoom from the MapModel and computes the grid origin and size, using the bounding box of the
 * rotated view when the map is rotated. It then fetches each cell from the TileManager, queues
 * cells that need work through prepareTile and enqueueTile, and swaps the new grid into lastTiles,
 * which draw paints. For a zoom, snapshotTiles copies the shown grid into fadeTiles, which draw
 * scales and lays over the new grid until new tiles cover it or a 200 ms fade ends. The queue is a
 * ring buffer guarded by queueLock and shared with run; setViewSize must come before anything is
 * drawn, because only it sets ready.
 */
package unnamed;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.yandex.yandexmapkit.MapController;
import ru.yandex.yandexmapkit.MapModel;
import ru.yandex.yandexmapkit.R;
import ru.yandex.yandexmapkit.map.MapLayer;
import ru.yandex.yandexmapkit.map.Tile;
import ru.yandex.yandexmapkit.utils.ScreenPoint;
import ru.yandex.yandexmapkit.utils.Utils;

/**
 * Renders the tile grid
 */
public final class TileRenderer implements Runnable {
    public final MapModel mapModel;
    private final TileManager tileProvider;
    /**
     * Overlays given to prepareTile; addLayer re-sorts the list with layerComparator after each
     * addition, so overlays are visited in that order.
     */
    private final List layers = new ArrayList();
    private final ZOrderComparator layerComparator = new ZOrderComparator();
    TileStats scratch;
    private int zoom;
    private int mapX;
    private int mapY;
    /**
     * Layer passed to getOrCreateTile for every cell; the constructor takes it from the first map
     * layer, or 1 when there is none.
     */
    private int layerId;
    /**
     * Column count of the grid as draw and updateViewport use it; setViewSize first sets it to the
     * larger of tilesAcross and tilesDown, and updateViewport then recomputes it from the real
     * cell size.
     */
    private int maxTiles;
    private int tilesAcross;
    private int tilesDown;
    /**
     * setViewSize sizes it from the view diagonal to allocate currentTiles; updateViewport later
     * overwrites it with the row count of the grid.
     */
    private int gridSize;
    /**
     * Screen position of the grid's top-left cell corner; in the unrotated case it always lies in
     * the range (-cell size, 0], so the first cell starts at or left of the view edge.
     */
    private float gridOriginX;
    private float gridOriginY;
    private int viewWidth;
    private int viewHeight;
    private int viewDiagonal;
    private boolean ready;
    private boolean zooming;
    private boolean dissolving;
    private float zoomLevel;
    /**
     * Double buffer: updateViewport fills currentTiles row by row and then swaps it with
     * lastTiles, which is the only grid that draw reads.
     */
    private Tile[] currentTiles;
    private Tile[] lastTiles;
    /**
     * Grid captured by snapshotTiles before a zoom; entries are nulled as new tiles cover them or
     * when the transition ends.
     */
    private Tile[] fadeTiles;
    private int prevCols;
    private int prevRows;
    /**
     * Screen position of the top-left corner of the fadeTiles grid at the current zoom step.
     */
    private float drawOffsetX;
    private float drawOffsetY;
    private long dissolveStartTime;
    private boolean wasZooming;
    private boolean dissolveActive;
    private int dissolveState; // 0 = inactive, 1 = zoom out, 2 = zoom in
    /**
     * Ring buffer of tiles waiting for run: queueWrite is the next free slot and queueRead the
     * oldest entry; setViewSize can grow it.
     */
    private Tile[] tileQueue = new Tile[50];
    private int queueWrite;
    private int queueRead;
    private final Object queueLock = new Object();
    private Thread renderThread;
    ServiceTile[] serviceTiles = new ServiceTile[50];
    boolean stopped;
    /**
     * Source rectangle covering the whole tile bitmap, a Tile.n() * Tile.m() square cut to int.
     */
    private Rect tileSrcRect;
    private RectF tileDstRect;
    private MapController mapController;
    private final Paint tilePaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint overlayPaint;
    /**
     * Zoom level at the last snapshotTiles call; -1 until the first snapshot.
     */
    private float prevZoom;
    private float currentTileSize;
    private float prevTileSize;
    private double worldX;
    private double worldY;
    private double prevOriginX;
    private double prevOriginY;
    /**
     * Cell size of the fadeTiles grid on screen, prevTileSize times 2 to the power of the model's
     * delta zoom.
     */
    private float scaledTileSize;

    // Placeholder bitmaps for empty/no-map tiles
    public static Bitmap emptyBitmap;
    /**
     * Static, so all renderers share these; loadPlaceholderBitmaps recycles the old pair before
     * decoding new ones.
     */
    public static Bitmap noMapBitmap;

    public static final byte[] palette = new byte[]{0x0f, 0x0f, 0x0f};

    /**
     * Reused by run for every scaled sub-bitmap, so only the render thread may touch it.
     */
    private final Matrix scaleMatrix;
    int serviceWrite;
    int serviceRead;

    /**
     * stopThread notifies this monitor together with queueLock.
     */
    Object idleLock;

    public TileRenderer(MapController mapController, MapModel mapModel, TileManager tileProvider) {
        idleLock = new Object();
        prevZoom = -1.0F;

        new TileLoadWorker(this);
        overlayPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
        overlayPaint.setAntiAlias(false);

        this.mapController = mapController;
        wasZooming = false;
        dissolveActive = false;
        dissolveState = 0;
        // One-element arrays keep draw and updateViewport away from null before setViewSize;
        // because setViewSize allocates lastTiles only when it is null, lastTiles stays one
        // element long until updateViewport sees a length mismatch and reallocates it.
        lastTiles = new Tile[1];
        currentTiles = new Tile[1];
        fadeTiles = null;
        queueWrite = 0;
        queueRead = 0;
        serviceWrite = 0;
        serviceRead = 0;
        // Pixel side of a tile bitmap, Tile.n() * Tile.m() cut to int; tileSrcRect and the
        // placeholders use the same size.
        int tileSize = (int) (Tile.n() * Tile.m());
        this.tileSrcRect = new Rect(0, 0, tileSize, tileSize);
        this.tileDstRect = new RectF();
        this.tileProvider = tileProvider;
        this.mapModel = mapModel;
        this.loadPlaceholderBitmaps();
        this.scaleMatrix = new Matrix();
        // The map layer list is read under its own lock; an empty list leaves layerId at 1.
        synchronized (this.mapController.mapLayers) {
            this.layerId = this.mapController.mapLayers.size() > 0 ? ((MapLayer) this.mapController.mapLayers.get(0)).layerId : 1;
        }

        // draw and updateViewport do nothing until setViewSize sets this.
        this.ready = false;
        this.scratch = new TileStats();
    }

    /**
     * Configure the tile for display with any overlays. Returns true if it lost its bitmap and needs to be repainted.
     */
    private boolean prepareTile(Tile tile, boolean threadOnly) {
        boolean repaint = false;

        // Tiles for which Utils.a(i, j, zoom) is false are left untouched and the method returns
        // false.
        if (Utils.a(tile.i, tile.j, tile.zoom)) {
            // A tile with l 0 is always requested; one with l 5, 3 or 4 is requested again only
            // when k is 0, w is set and the call is not threadOnly, so the prefetch ring only
            // requests tiles with l 0.
            if (tile.l == 0 || ((tile.l == 5 || tile.l == 3 || tile.l == 4) && tile.k == 0 && tile.w && !threadOnly)) {
                this.tileProvider.requestTile(tile);
            }

            boolean hadBitmap = tile.q() != null;

            // Overlays are tried only when e is false and the tile does not show noMapBitmap; an
            // overlay that is not ready but for which c(layer) holds marks v so the tile is queued
            // and tried again later.
            if (!tile.e) {
                boolean dirty = false;
                if (tile.q() != noMapBitmap) {
                    for (int i = 0; i < this.layers.size(); ++i) {
                        TileOverlay layer = (TileOverlay) this.layers.get(i);
                        boolean ready = layer.isReady();
                        if (!ready && tile.c(layer)) {
                            tile.v = true;
                        } else if (ready && layer.prepare(tile)) {
                            tile.a(layer);
                            tile.v = true;
                            dirty = true;
                        }
                    }
                }

                // Queued when an overlay was applied, when v is set, when l is 3 or 5 with no
                // bitmap yet, or during an active zoom-in dissolve when k is 0 and bit 4 of h is
                // clear, which lets run paint a scaled part of the snapshot into it.
                if (dirty || tile.v || (tile.q() == null && (tile.l == 3 || tile.l == 5)) || (this.dissolveActive && tile.k == 0 && (tile.h & 4) != 4)) {
                    this.enqueueTile(tile);
                }
            }

            // Reports a repaint only when this call dropped a bitmap the tile had at the start.
            if (hadBitmap && tile.q() == null) {
                repaint = true;
            }
        }

        return repaint;
    }

    private boolean hasPendingTiles() {
        boolean pending;
        synchronized (this.queueLock) {
            // A completely full buffer has write equal to read just like an empty one; the
            // occupied slot at read tells the two apart.
            pending = this.queueWrite != this.queueRead || this.tileQueue[this.queueRead] != null;
        }
        return pending;
    }

    private Tile peekPendingTile() {
        Tile tile;
        synchronized (this.queueLock) {
            // The tile stays in its slot while run works on it, so enqueueTile's duplicate scan
            // still finds it and does not queue it twice.
            tile = this.tileQueue[this.queueRead];
        }
        return tile;
    }

    /**
     * Convert world location to screen coordinates for current map
     */
    public PointF toScreenPoint(GeoPoint point) {
        // zf is world units per base pixel at this zoom, 2^(23 - zoomLevel); scale converts world
        // units to screen pixels. At zoomLevel 15, zf is 256, so a point 512 units left of mapX
        // lands 2 * Tile.o() * Tile.m() pixels left of the view centre.
        float zf = (float) Math.pow(2.0F, 23.0F - this.zoomLevel);
        float scale = (float) Tile.o() * (float) Tile.m() / zf;
        float dx = (float) (this.viewWidth >> 1) - (float) ((long) this.mapX - point.x) * scale;
        float dy = (float) (this.viewHeight >> 1) - (float) ((long) this.mapY - point.y) * scale;
        return new PointF(dx, dy);
    }

    /**
     * Convert screen coordinates to world location on current map
     */
    public GeoPoint toWorldPoint(float screenX, float screenY, GeoPoint point) {
        if (point == null) {
            point = new GeoPoint();
        }

        // Unlike toRotatedWorldPoint, no centre or mapX/mapY offset is applied, so the result is
        // the screen distance from the origin in world units; screen values are rounded first.
        float zf = (float) Math.pow(2.0F, 23.0F - this.zoomLevel);
        float divisor = (float) Tile.o() * (float) Tile.m();
        point.x = (long) ((float) Math.round(screenX) / divisor * zf);
        point.y = (long) ((float) Math.round(screenY) / divisor * zf);
        return point;
    }

    public void startThread() {
        // Each call makes a new thread; stopped is cleared first so run does not exit at once.
        this.stopped = false;
        this.renderThread = new Thread(this);
        this.renderThread.setName("ymm-img-creator");
        this.renderThread.start();
    }

    public synchronized void setLayerId(int newLayerId) {
        // On a layer change the snapshot is cleared so tiles of the old layer are not shown during
        // a fade; the same layer keeps it.
        if (this.layerId != newLayerId && this.fadeTiles != null && this.fadeTiles.length > 0) {
            for (int i = this.fadeTiles.length - 1; i >= 0; --i) {
                this.fadeTiles[i] = null;
            }
        }
        this.layerId = newLayerId;
    }

    public synchronized void setViewSize(int width, int height) {
        this.viewWidth = width;
        this.viewHeight = height;
        this.viewDiagonal = (int) Math.round(Math.sqrt((double) (this.viewWidth * this.viewWidth + this.viewHeight * this.viewHeight)));
        // Counts 128-pixel cells plus one, plus another for a partial cell: width 1080 gives 1080
        // >>> 7 = 8, plus 1 is 9, and the remainder 56 makes 10.
        this.tilesAcross = (width >>> 7) + 1;
        if ((width & 127) > 0) {
            ++this.tilesAcross;
        }

        this.tilesDown = (height >>> 7) + 1;
        if ((height & 127) > 0) {
            ++this.tilesDown;
        }

        // The square grid is sized from the diagonal so it covers the view at any rotation: 1080 x
        // 1920 gives a diagonal of 2203, 2203 >>> 7 = 17, plus two is 19, and remainder 27 makes
        // 20, so currentTiles gets 400 cells.
        this.gridSize = (this.viewDiagonal >>> 7) + 1;
        ++this.gridSize;
        if ((this.viewDiagonal & 127) > 0) {
            ++this.gridSize;
        }

        this.maxTiles = Math.max(this.tilesAcross, this.tilesDown);
        if (this.lastTiles == null) {
            this.lastTiles = new Tile[this.gridSize * this.gridSize];
        }

        this.currentTiles = new Tile[this.gridSize * this.gridSize];
        synchronized (this.queueLock) {
            // The queue only grows, to four times the cell count (1600 for 400 cells); entries in
            // the old array are dropped and both indices reset.
            if (this.gridSize * this.gridSize << 2 > this.tileQueue.length) {
                this.tileQueue = new Tile[this.gridSize * this.gridSize << 2];
                this.queueWrite = 0;
                this.queueRead = 0;
            }
        }

        // Marks the renderer ready, rebuilds the grid at once and asks for a repaint.
        this.ready = true;
        this.updateViewport();
        this.mapController.notifyRepaint();
    }

    /**
     * Synchronized with updateViewport, so lastTiles is never swapped while it is being painted.
     */
    public synchronized void draw(Canvas canvas) {
        if (this.ready) {
            float startX;
            float startY;
            int rows;
            int cols;
            int i;
            // While zooming the base grid is replaced by a plain fill, black in night mode, and
            // only the scaled snapshot below is drawn.
            if (this.zooming) {
                if (this.mapController.isNightMode()) {
                    canvas.drawColor(Color.BLACK);
                } else {
                    canvas.drawColor(Color.WHITE);
                }
            } else {
                startX = this.gridOriginX;
                startY = this.gridOriginY;
                cols = this.maxTiles;
                rows = this.gridSize;
                Tile[] tiles = this.lastTiles;
                RectF dst = this.tileDstRect;
                i = 0;

                for (int row = 0; row < rows; ++row) {
                    for (int col = 0; col < cols; startX += this.currentTileSize) {
                        Tile tile = tiles[i];
                        dst.top = startY;
                        dst.left = startX;
                        // Adding half a pixel to the bottom and right overlaps neighbouring cells
                        // so fractional cell sizes leave no seams.
                        dst.bottom = startY + this.currentTileSize + 0.5f;
                        dst.right = startX + this.currentTileSize + 0.5f;
                        // A tile is drawn only with a live, unrecycled bitmap and with w set,
                        // except that noMapBitmap is drawn regardless of w; anything else shows
                        // emptyBitmap.
                        if (tile != null && tile.q() != null && !tile.q().isRecycled() && (tile.w || tile.q() == noMapBitmap)) {
                            canvas.drawBitmap(tile.q(), this.tileSrcRect, dst, this.tilePaint);
                        } else {
                            canvas.drawBitmap(emptyBitmap, this.tileSrcRect, dst, this.tilePaint);
                        }

                        ++i;
                        ++col;
                    }

                    startX = this.gridOriginX;
                    startY += this.currentTileSize;
                }
            }

            // The snapshot is drawn over the base grid with overlayPaint, whose alpha
            // updateViewport lowers during the fade; each drawn tile gets w set and is touched in
            // the provider.
            if (this.dissolveState != 0) {
                startX = this.drawOffsetX;
                startY = this.drawOffsetY;
                cols = this.prevCols;
                rows = this.prevRows;

                i = 0;
                RectF dst = this.tileDstRect;

                for (int row = 0; row < rows; ++row) {
                    for (int col = 0; col < cols; startX += this.scaledTileSize) {
                        Tile tile = this.fadeTiles[i];
                        if (tile != null && tile.q() != null) {
                            dst.top = startY;
                            dst.left = startX;
                            dst.bottom = startY + this.scaledTileSize + 0.5f;
                            dst.right = startX + this.scaledTileSize + 0.5f;
                            tile.w = true;
                            this.tileProvider.touchTile(tile);
                            canvas.drawBitmap(tile.q(), this.tileSrcRect, dst, this.overlayPaint);
                        }

                        ++i;
                        ++col;
                    }

                    startX = this.drawOffsetX;
                    startY += this.scaledTileSize;
                }
            }
        }
    }

    public void addLayer(TileOverlay layer) {
        this.layers.add(layer);
        Collections.sort(this.layers, this.layerComparator);
    }

    /**
     * Adds the tile to the ring buffer of tiles to process, unless it is already queued.
     */
    public void enqueueTile(Tile tile) {
        synchronized (this.queueLock) {
            int write = this.queueWrite;
            Tile[] queue = this.tileQueue;
            int size = this.tileQueue.length;

            // Scans from read to write with wrap-around: reaching size sets read to -1, which the
            // loop increment turns into 0. With size 50, read 48 and write 2, slots 48, 49, 0 and
            // 1 are checked.
            for (int read = this.queueRead; read != write; ++read) {
                if (read == size) {
                    read = -1;
                } else if (tile == queue[read]) {
                    return;
                }
            }

            int next = write + 1;
            // The slot is filled first and the write index then advances, wrapping to 0 at the end
            // of the array.
            queue[write] = tile;
            if (next == size) {
                this.queueWrite = 0;
            } else {
                this.queueWrite = next;
            }

            // Wakes run if it is waiting on queueLock for work.
            this.queueLock.notifyAll();
        }
    }

    public PointF toRotatedScreenPoint(GeoPoint point) {
        PointF screen = this.toScreenPoint(point);
        // The centred screen point is passed through the rotator's getUnrotatedPoint.
        return this.mapController.getMapRotator().getUnrotatedPoint(screen.x, screen.y);
    }

    public GeoPoint toRotatedWorldPoint(float screenX, float screenY, GeoPoint point) {
        if (point == null) {
            point = new GeoPoint();
        }

        float zf = (float) Math.pow(2.0, 23.0F - this.zoomLevel);
        float divisor = (float) Tile.o() * (float) Tile.m();
        // Measured from the view centre and offset by mapX/mapY, so the result is absolute: a tap
        // at the exact centre returns mapX, mapY.
        point.x = (long) ((float) (Math.round(screenX) - (this.viewWidth >> 1)) / divisor * zf) + this.mapX;
        point.y = (long) ((float) (Math.round(screenY) - (this.viewHeight >> 1)) / divisor * zf) + this.mapY;
        return point;
    }

    public synchronized void loadPlaceholderBitmaps() {
        Resources resources = this.mapController.getContext().getResources();
        int tileSizeDpi = (int) (Tile.n() * Tile.m());
        // The old placeholders are recycled before being replaced.
        if (emptyBitmap != null) {
            emptyBitmap.recycle();
        }
        if (noMapBitmap != null) {
            noMapBitmap.recycle();
        }

        // Both images are decoded with Tile.b options and scaled to the tile size; in night mode
        // each goes through Utils.a as well.
        Bitmap empty = BitmapFactory.decodeResource(resources, R.drawable.ymk_empty_image, Tile.b);
        emptyBitmap = Bitmap.createScaledBitmap(empty, tileSizeDpi, tileSizeDpi, true);

        Bitmap nomap = BitmapFactory.decodeResource(resources, R.drawable.ymk_no_map_image, Tile.b);
        noMapBitmap = Bitmap.createScaledBitmap(nomap, tileSizeDpi, tileSizeDpi, true);

        if (this.mapController.isNightMode()) {
            emptyBitmap = Utils.a(emptyBitmap);
            noMapBitmap = Utils.a(noMapBitmap);
        }
        // The provider's shared emptyTile is handed the new noMapBitmap through a(...).
        if (TileManager.emptyTile != null) {
            TileManager.emptyTile.a(noMapBitmap);
        }
    }

    public boolean isTileOnScreen(int x, int y) {
        // Negative indices are rejected at once.
        if (x >= 0 && y >= 0) {
            float density = Tile.m();
            float tileSize = (float) Tile.o();

            // Cell size on screen between whole zooms: Tile.n() * Tile.m() times 2^(zoomLevel -
            // zoom), about 1.414 times the base at zoom 15 and zoomLevel 15.5.
            float tileScreenSize = (float) ((double) (density * (float) Tile.n()) * Math.pow(2, this.zoomLevel - this.zoom));
            int halfTile = (int) (tileScreenSize / 2.0F);

            float zScale = (float) Math.pow(2.0, 23.0F - this.zoomLevel);
            // Pixel position of the view's top-left corner in the world pixel space of zoomLevel.
            long centerX = (long) ((long) this.mapX * tileSize * density / zScale) - (long) (this.viewWidth >> 1);
            long centerY = (long) (density * (tileSize * (long) this.mapY) / zScale) - (long) (this.viewHeight >> 1);

            long tileWorldX = (long) (x * tileScreenSize);
            long tileWorldY = (long) (y * tileScreenSize);

            // The tile centre relative to the view is unrotated, then tested by Utils.a against
            // bounds that extend half a tile beyond the view on each side.
            PointF rotated = this.mapController.getMapRotator().getUnrotatedPoint((int) (tileWorldX - centerX) + halfTile, (int) (tileWorldY - centerY) + halfTile);

            return Utils.a(-halfTile, -halfTile, this.viewWidth + (int) tileScreenSize, this.viewHeight + (int) tileScreenSize, (int) rotated.x, (int) rotated.y);
        }
        return false;
    }

    public GeoPoint toRotatedGeoPoint(float screenX, float screenY, GeoPoint point) {
        GeoPoint world = this.toRotatedWorldPoint(screenX, screenY, point);
        // The absolute world point is rotated about the rotator's pivot; a new GeoPoint is
        // returned, although the passed one has already been filled by toRotatedWorldPoint.
        PointF rotated = this.mapController.getMapRotator().rotateAroundPivot(world.x, world.y);
        return new GeoPoint((long) rotated.x, (long) rotated.y);
    }

    public void recreateBitmaps() {
        // Reloads the placeholders and rebuilds tileSrcRect for the current Tile.n() * Tile.m().
        this.loadPlaceholderBitmaps();
        int tileSize = (int) (Tile.n() * Tile.m());
        this.tileSrcRect = new Rect(0, 0, tileSize, tileSize);
    }

    public synchronized boolean updateViewport() {
        boolean changed = false;

        if (this.ready) {
            float deltaZoom;
            // The model's values are read under the model's lock so position and zoom belong to
            // the same state; snapAngle runs first.
            synchronized (this.mapModel) {
                this.mapController.getMapRotator().snapAngle();
                this.zoom = this.mapModel.getZoom();
                this.mapX = this.mapModel.getX();
                this.mapY = this.mapModel.getY();
                this.zooming = this.mapModel.isZooming();
                deltaZoom = this.mapModel.getDeltaZoom();
                this.dissolving = this.mapModel.isDissolving();
                this.zoomLevel = this.mapModel.getZoomCurrent();
            }

            float density = Tile.m();
            int tileSize = Tile.n();
            float tileScale = (float) Tile.o();

            // During a zoom or fade the snapshot is re-placed: its cells grow by 2^deltaZoom, and
            // the map centre's offset from the snapshot origin in old-zoom pixels is scaled by the
            // same factor and taken from the view centre. With deltaZoom 1, a 256 cell becomes 512
            // and a 300 pixel offset becomes 600.
            if (this.dissolveState != 0 || this.zooming) {
                float focusShift = (float) Math.pow(2.0, deltaZoom);
                this.scaledTileSize = this.prevTileSize * focusShift;
                float prevZf = (float) Math.pow(2.0, 23.0F - this.prevZoom);
                float shiftX = (float) (((double) this.mapX * (double) tileScale * (double) density - this.prevOriginX) / (double) prevZf);
                float shiftY = (float) (((double) this.mapY * (double) tileScale * (double) density - this.prevOriginY) / (double) prevZf);
                this.drawOffsetX = (float) (this.viewWidth >> 1) - shiftX * focusShift;
                this.drawOffsetY = (float) (this.viewHeight >> 1) - shiftY * focusShift;
            }

            if (this.zooming) {
                this.overlayPaint.setAlpha(255);
                this.overlayPaint.setFilterBitmap(true);
                // A delta zoom above 0.1 is treated as zoom-in (state 2); anything else, small
                // positive steps included, as zoom-out.
                this.dissolveState = deltaZoom > 0.1F ? 2 : 1;
                this.wasZooming = true;
            } else {
                // On the first call after a zoom ends, a zoom-in starts the timed dissolve so run
                // fills new tiles from the snapshot; after a zoom-out the snapshot is dropped only
                // if the final delta zoom is above -0.1, otherwise it stays until new tiles cover
                // it.
                if (this.wasZooming) {
                    this.wasZooming = false;
                    if (this.dissolveState == 2) {
                        this.dissolveActive = true;
                        this.dissolveStartTime = System.currentTimeMillis();
                    } else {
                        this.dissolveActive = false;
                        if (this.mapModel.getDeltaZoom() > -0.1F) {
                            if (this.fadeTiles != null) {
                                int i = this.fadeTiles.length - 1;

                                while (i >= 0) {
                                    Tile tile = this.fadeTiles[i];
                                    if (tile != null) {
                                        tile.w = false;
                                        this.fadeTiles[i] = null;
                                    }

                                    --i;
                                }
                            }

                            this.dissolveState = 0;
                        }
                    }
                } else if (this.dissolveState != 0) {
                    // While the model is dissolving, alpha falls linearly over 200 ms: at 50 ms it
                    // is 255 - 63 = 192; past 200 ms the dissolve is stopped and the snapshot
                    // cleared.
                    if (this.dissolving) {
                        long elapsed = System.currentTimeMillis() - this.dissolveStartTime;
                        if (elapsed > 200L) {
                            this.mapModel.stopDissolveMap();
                            this.dissolveState = 0;
                            this.dissolveActive = false;

                            int i = this.fadeTiles.length - 1;

                            while (i >= 0) {
                                Tile tile = this.fadeTiles[i];
                                if (tile != null) {
                                    tile.w = false;
                                    this.fadeTiles[i] = null;
                                }

                                --i;
                            }
                        } else {
                            int alpha = 255 - (int) (255L * elapsed / 200L);
                            this.overlayPaint.setAlpha(alpha);
                        }
                    } else {
                        if (this.dissolveState == 1) {
                            // A zoom-out snapshot that has been panned entirely out of the view is
                            // dropped.
                            if (this.drawOffsetX > (float) this.viewWidth || this.drawOffsetX < -((float) this.prevCols * this.scaledTileSize) || this.drawOffsetY < -((float) this.prevRows * this.scaledTileSize) || this.drawOffsetY > (float) this.viewHeight) {
                                int i = this.fadeTiles.length - 1;

                                while (i >= 0) {
                                    Tile tile = this.fadeTiles[i];
                                    if (tile != null) {
                                        tile.w = false;
                                        this.fadeTiles[i] = null;
                                    }

                                    --i;
                                }

                                this.dissolveState = 0;
                                this.dissolveActive = false;
                            }
                        }
                    }
                }

                // The grid is rebuilt only when not zooming; worldX/worldY are the map centre in
                // pixels at zoomLevel, and the cell size stretches by 2^(zoomLevel - zoom) between
                // whole zooms.
                float zf = (float) Math.pow(2.0, 23.0F - this.zoomLevel);
                this.worldX = (double) this.mapX * tileScale * density / zf;
                this.worldY = (double) tileScale * this.mapY * density / zf;
                float baseTileSize = tileSize * density;
                this.currentTileSize = (float) (baseTileSize * Math.pow(2.0, this.zoomLevel - (float) this.zoom));
                double left = this.worldX - (double) (this.viewWidth >> 1);
                double top = this.worldY - (double) (this.viewHeight >> 1);
                if (this.stopped || this.mapController.getMapRotator().getAngle() == 0.0F) {
                    // The origin is minus the remainder of the left edge, one cell further left
                    // when the edge is negative: left 300 with cell 256 gives -44, left -100 gives
                    // 100 - 256 = -156. A 1080-wide view with 256 cells gets ceil(4.22) + 1 = 6
                    // columns.
                    this.gridOriginX = -((float) (left % (double) this.currentTileSize)) - (left < 0.0 ? this.currentTileSize : 0.0F);
                    this.gridOriginY = -((float) (top % (double) this.currentTileSize)) - (top < 0.0 ? this.currentTileSize : 0.0F);
                    this.maxTiles = (int) Math.ceil((double) ((float) this.viewWidth / this.currentTileSize)) + 1;
                    this.gridSize = (int) Math.ceil((double) ((float) this.viewHeight / this.currentTileSize)) + 1;
                } else {
                    // Bounding box of the rotated viewport
                    float rightX = (float) (left + (double) this.viewWidth);
                    float bottomY = (float) (top + (double) this.viewHeight);
                    // The four view corners are rotated about the pivot in world pixels, and their
                    // rounded minimum and maximum form the box the grid must cover.
                    ScreenPoint pivot = this.mapController.getMapRotator().getScreenPivot();
                    float pivotX = (float) left + pivot.getX();
                    float pivotY = pivot.getY() + (float) top;
                    PointF topLeft = this.mapController.getMapRotator().rotatePointWithPivot((float) left, (float) top, pivotX, pivotY);
                    PointF topRight = this.mapController.getMapRotator().rotatePointWithPivot(rightX, (float) top, pivotX, pivotY);
                    PointF bottomLeft = this.mapController.getMapRotator().rotatePointWithPivot((float) left, bottomY, pivotX, pivotY);
                    PointF bottomRight = this.mapController.getMapRotator().rotatePointWithPivot(rightX, bottomY, pivotX, pivotY);
                    left = (double) Math.round(Math.min(Math.min(topLeft.x, topRight.x), Math.min(bottomLeft.x, bottomRight.x)));
                    float maxX = (float) Math.round(Math.max(Math.max(topLeft.x, topRight.x), Math.max(bottomLeft.x, bottomRight.x)));
                    top = (double) Math.round(Math.min(Math.min(topLeft.y, topRight.y), Math.min(bottomLeft.y, bottomRight.y)));
                    float maxY = (float) Math.round(Math.max(Math.max(topLeft.y, topRight.y), Math.max(bottomLeft.y, bottomRight.y)));
                    // Origin and end come from the box edges shifted into screen space; the cell
                    // counts divide by baseTileSize, not currentTileSize.
                    this.gridOriginX = (float) ((double) (this.viewWidth >> 1) - (this.worldX - left) - left % (double) this.currentTileSize - (left < 0.0 ? this.currentTileSize : 0.0F));
                    this.gridOriginY = (float) ((double) (this.viewHeight >> 1) - (this.worldY - top) - top % (double) this.currentTileSize - (top < 0.0 ? this.currentTileSize : 0.0F));
                    float gridEndX = (float) ((double) (this.viewWidth >> 1) + (maxX - this.worldX) + maxX % this.currentTileSize);
                    float gridEndY = (float) ((double) (this.viewHeight >> 1) + (maxY - this.worldY) + maxY % this.currentTileSize);
                    this.maxTiles = (int) Math.ceil((gridEndX - this.gridOriginX) / baseTileSize);
                    this.gridSize = (int) Math.ceil((gridEndY - this.gridOriginY) / baseTileSize);
                }

                // The int cast truncates toward zero, so one is subtracted for negative edges:
                // left -100 with cell 256 gives (int) -0.39 = 0, then -1.
                int startCol = (int) (left / (double) this.currentTileSize) - (left < 0.0 ? 1 : 0);
                int startRow = (int) (top / (double) this.currentTileSize) - (top < 0.0 ? 1 : 0);
                int endCol = startCol + this.maxTiles;

                int endRow = startRow + this.gridSize;
                if (this.tileProvider != null) {
                    int currentTilesIndex = 0;

                    Tile tile;
                    for (int row = startRow; row < endRow; ++row) {
                        int col = startCol;

                        while (col < endCol) {
                            // Each cell is fetched row by row, and its w flag is set from
                            // isTileOnScreen before prepareTile reads it.
                            tile = this.tileProvider.getOrCreateTile(col, row, this.zoom, this.layerId);
                            tile.w = this.isTileOnScreen(col, row);
                            this.currentTiles[currentTilesIndex] = tile;
                            ++col;
                            ++currentTilesIndex;
                        }
                    }

                    this.mapController.getServiceMapLayer();
                    int tileCount = this.currentTiles.length;

                    // Stays 1 only while every visible tile has bit 1 or bit 4 set in h; changed
                    // is raised for visible tiles whose j() is null or emptyBitmap, or which
                    // prepareTile reports as having lost a bitmap.
                    int allLoaded = 1;

                    for (int i = 0; i < tileCount; ++i) {
                        tile = this.currentTiles[i];
                        if (tile != null && tile.w) {
                            allLoaded &= (tile.h & 1) == 1 || (tile.h & 4) == 4 ? 1 : 0;
                            if (tile.j() == null || tile.j() == emptyBitmap) {
                                changed = true;
                            }

                            changed |= this.prepareTile(tile, false);
                        }
                    }

                    this.tileProvider.clearFileCache();
                    // Once a zoom has ended and every visible tile is loaded, a zoom-out starts
                    // the model's dissolve, which the fade branch above then times, while a
                    // zoom-in ends the transition at once.
                    if (this.dissolveState != 0 && !this.dissolving && !this.zooming) {
                        if (allLoaded != 0) {
                            this.dissolveStartTime = System.currentTimeMillis();
                            this.dissolveActive = false;
                            if (this.dissolveState == 1) {
                                this.mapModel.startDissolveMap();
                            } else {
                                this.dissolveState = 0;
                            }
                        } else if (this.dissolveState == 1) {
                            // Drop old tiles that are fully covered by loaded new tiles
                            endCol = startCol + this.maxTiles;
                            endRow = startRow + this.gridSize;
                            float tileLeft = this.gridOriginX;
                            float tileTop = this.gridOriginY;

                            int idx = 0;
                            for (int row = startRow; row < endRow; ++row) {
                                for (int col = startCol; col < endCol; tileLeft += this.currentTileSize) {
                                    // For each new cell with bit 1 of h set, each snapshot tile
                                    // whose rectangle, shrunk by 2 pixels on every side, lies
                                    // strictly inside that cell is dropped; after a zoom-out a 128
                                    // pixel snapshot tile fits wholly inside a 256 pixel new cell.
                                    if ((this.currentTiles[idx].h & 1) == 1) {
                                        float fadeX = this.drawOffsetX;
                                        float fadeY = this.drawOffsetY;
                                        int count = 0;
                                        float tileBottom = tileTop + this.currentTileSize;
                                        float tileRight = tileLeft + this.currentTileSize;
                                        if (this.fadeTiles != null) {
                                            for (int i = 0; i < this.prevRows; ++i) {
                                                for (int j = 0; j < this.prevCols; fadeX += this.scaledTileSize) {
                                                    Tile fadeTile = this.fadeTiles[count];
                                                    if (fadeTile != null && fadeTile.q() != null) {

                                                        int screenTop = (int) (fadeY + 2.0F);
                                                        int screenLeft = (int) (fadeX + 2.0F);
                                                        int screenBottom = (int) ((float) screenTop + this.scaledTileSize - 4.0F);
                                                        int screenRight = (int) ((float) screenLeft + this.scaledTileSize - 4.0F);
                                                        if (screenTop > tileTop && screenLeft > tileLeft && screenBottom < tileBottom && screenRight < tileRight) {
                                                            fadeTile.w = false;
                                                            this.fadeTiles[count] = null;
                                                        }
                                                    }

                                                    ++count;
                                                    ++j;
                                                }

                                                fadeX = this.drawOffsetX;
                                                fadeY += this.scaledTileSize;
                                            }
                                        }
                                    }

                                    ++idx;
                                    ++col;
                                }

                                tileLeft = this.gridOriginX;
                                tileTop += this.currentTileSize;
                            }

                            // When no snapshot tile with a bitmap is left, the zoom-out transition
                            // ends.
                            boolean allCleared = true;
                            if (this.fadeTiles != null) {
                                int i = this.fadeTiles.length - 1;

                                while (i >= 0) {
                                    Tile fadeTile = this.fadeTiles[i];
                                    if (fadeTile != null && fadeTile.q() != null) {
                                        allCleared = false;
                                        break;
                                    }

                                    --i;
                                }
                            }

                            if (allCleared) {
                                this.dissolveState = 0;
                                this.dissolveActive = false;
                            }
                        }
                    }

                    // Tiles of the previous grid that no longer appear in the new one, matched by
                    // i, j, zoom and type, get w cleared; the shared emptyTile is skipped.
                    int last = this.lastTiles.length - 1;

                    while (last >= 0) {
                        tile = this.lastTiles[last];
                        if (tile != null && tile.q() != null && tile != TileManager.emptyTile) {
                            boolean notVisible = true;
                            int i = tileCount - 1;

                            while (i >= 0) {
                                Tile curTile = this.currentTiles[i];
                                if (curTile != null && tile.i == curTile.i && tile.j == curTile.j && tile.zoom == curTile.zoom && tile.type == curTile.type) {
                                    notVisible = false;
                                    break;
                                }

                                --i;
                            }

                            if (notVisible) {
                                tile.w = false;
                            }
                        }

                        --last;
                    }

                    // Prefetch the ring of tiles around the visible grid
                    int leftCol = startCol - 1;

                    // Prefetch uses threadOnly true; the side columns span rows startRow - 1
                    // through endRow to include the corners, so a 6 x 8 grid prepares 2 * 10 + 2 *
                    // 6 = 32 extra tiles.
                    for (int row = startRow - 1; row < endRow + 1; ++row) {
                        this.prepareTile(this.tileProvider.getOrCreateTile(leftCol, row, this.zoom, this.layerId), true);
                        this.prepareTile(this.tileProvider.getOrCreateTile(endCol, row, this.zoom, this.layerId), true);
                    }

                    int topRow = startRow - 1;

                    for (int col = startCol; col < endCol; ++col) {
                        this.prepareTile(this.tileProvider.getOrCreateTile(col, topRow, this.zoom, this.layerId), true);
                        this.prepareTile(this.tileProvider.getOrCreateTile(col, endRow, this.zoom, this.layerId), true);
                    }

                    this.tileProvider.clearFileCache();
                    // The old lastTiles is cleared, or reallocated to the new length, then swapped
                    // in, so currentTiles becomes an empty buffer for the next call and lastTiles
                    // holds the grid for draw.
                    if (this.lastTiles.length != this.currentTiles.length) {
                        this.lastTiles = new Tile[this.currentTiles.length];
                    } else {
                        int i = this.lastTiles.length - 1;
                        while (i >= 0) {
                            this.lastTiles[i] = null;
                            --i;
                        }
                    }

                    Tile[] previous = this.lastTiles;
                    this.lastTiles = this.currentTiles;
                    this.currentTiles = previous;
                }
            }
        }

        return changed;
    }

    public int getLayerId() {
        return this.layerId;
    }

    public void requestRepaint() {
        // notifyRepaint is skipped when there is no controller.
        if (this.mapController != null) {
            this.mapController.notifyRepaint();
        }
    }

    public Thread stopThread() {
        // Setting stopped and waking queueLock makes run leave its wait and exit; the returned
        // thread may still be running when this returns.
        this.stopped = true;
        synchronized (this.queueLock) {
            this.queueLock.notifyAll();
        }
        synchronized (this.idleLock) {
            this.idleLock.notifyAll();
        }
        return this.renderThread;
    }

    public void snapshotTiles() {
        // Does nothing while the model is zooming; otherwise the grid is rebuilt first so the
        // snapshot matches the view.
        if (!this.mapModel.isZooming()) {
            this.dissolveActive = false;
            this.updateViewport();
            Tile[] tiles = this.lastTiles;
            if (this.fadeTiles != null) {
                for (int i = 0; i < this.fadeTiles.length; i++) {
                    // Tiles of an earlier snapshot lose w before being replaced.
                    Tile tile = this.fadeTiles[i];
                    if (tile != null) {
                        tile.w = false;
                    }
                }
            }
            this.fadeTiles = new Tile[tiles.length];
            System.arraycopy(tiles, 0, this.fadeTiles, 0, tiles.length);
            this.prevCols = this.maxTiles;
            this.prevRows = this.gridSize;
            this.prevZoom = this.zoomLevel;
            float zf = (float) Math.pow(2, 23.0F - this.zoomLevel);
            // The snapshot's top-left corner in pixels at zoomLevel, multiplied by zf so it is
            // stored in zoom-independent world units; updateViewport divides by 2^(23 - prevZoom)
            // to get it back.
            this.prevOriginX = (this.worldX - (double) (this.viewWidth >> 1) + (double) this.gridOriginX) * (double) zf;
            this.prevOriginY = (this.worldY - (double) (this.viewHeight >> 1) + (double) this.gridOriginY) * (double) zf;
            this.prevTileSize = this.currentTileSize;
        }
    }

    public float getCurrentZoom() {
        return this.zoomLevel;
    }

    /**
     * Synchronized with draw, so the provider reset and both grids are cleared together.
     */
    public synchronized void clearTiles() {
        if (this.tileProvider != null) {
            this.tileProvider.reset();
        }
        for (int i = 0; i < this.lastTiles.length; ++i) {
            this.lastTiles[i] = null;
        }
        for (int i = 0; i < this.currentTiles.length; ++i) {
            this.currentTiles[i] = null;
        }
    }

    /**
     * Tile processing thread
     */
    @Override
    public void run() {
        boolean repaintPending = false;
        long lastRepaint = 0L;

        while (!this.stopped) {
            Tile tile = null;
            try {
                // Drains the queue: a tile is read without removal, processed, and only then
                // removed below.
                while (!this.stopped && this.hasPendingTiles()) {
                    tile = this.peekPendingTile();
                    if (tile != null) {
                        boolean converted = false;
                        byte flags = tile.h;
                        byte state = tile.k;
                        // Tile.a(tile) runs when bit 4 of h is set and k is 1, when bit 1 is clear
                        // and k is non-zero, or when b() is true; v is cleared afterwards.
                        if ((flags & 4) == 4 && state == 1 || (flags & 1) != 1 && tile.k != 0 || tile.b()) {
                            converted = Tile.a(tile);
                            tile.v = false;
                        }
                        // Use a scaled part of the old zoom level's tile until the new one is loaded
                        if (this.dissolveActive && tile.k == 0 && (tile.h & 4) != 4) {
                            Tile[] previous = this.fadeTiles;
                            // The snapshot tile containing this one is found by shifting its
                            // indices by the zoom gap, for gaps below 8. With a gap of 1, tile
                            // (13, 6) takes parent (6, 3), sub-square offset partX of half a tile
                            // and partY 0, scaled up by 2.
                            int zoomDiff = tile.zoom - (int) this.prevZoom;
                            if (zoomDiff < 8) {
                                int parentI = tile.i >> zoomDiff;
                                int parentJ = tile.j >> zoomDiff;
                                if (previous != null) {
                                    for (int i = previous.length - 1; i >= 0; --i) {
                                        Tile parent = previous[i];
                                        if (parent != null && parent.i == parentI && parent.j == parentJ) {
                                            // Tile.a(parent) runs first when this tile's c is
                                            // non-zero and parent.f() is not null.
                                            if (tile.c != 0 && parent.f() != null) {
                                                Tile.a(parent);
                                            }
                                            Bitmap source = parent.q();
                                            if (source != null && source != emptyBitmap) {
                                                int scale = 1 << zoomDiff;
                                                int partSize = (int) (Tile.n() * Tile.m()) >> zoomDiff;
                                                int partX = (tile.i & scale - 1) * partSize;
                                                int partY = (scale - 1 & tile.j) * partSize;
                                                float factor = (float) Math.pow(2.0, zoomDiff);
                                                this.scaleMatrix.setScale(factor, factor);
                                                Bitmap scaled = null;
                                                try {
                                                    // A failure to cut or scale the parent leaves the
                                                    // tile as it was.
                                                    scaled = Bitmap.createBitmap(source, partX, partY, partSize, partSize, this.scaleMatrix, true);
                                                } catch (Exception e) {
                                                }
                                                if (scaled != null) {
                                                    tile.a(scaled);
                                                    // The tile takes the parent's h with bit 4 set and
                                                    // bit 1 cleared, so later grid passes see it as
                                                    // covered.
                                                    tile.h = (byte) ((parent.h | 4) & ~1);
                                                    tile.d();
                                                }
                                            }
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                        if (!this.dissolveActive) {
                            this.mapModel.isZooming();
                        }
                        // Repaints are throttled to one per 250 ms; both branches end in
                        // notifyRepaint, requestRepaint adding only a null check of the
                        // controller.
                        repaintPending |= tile.c() | converted;
                        if (repaintPending && System.currentTimeMillis() - lastRepaint > 250L) {
                            lastRepaint = System.currentTimeMillis();
                            if (!this.mapModel.isZooming() && !this.mapModel.isDissolving()) {
                                this.requestRepaint();
                            } else {
                                this.mapController.notifyRepaint();
                            }
                            repaintPending = false;
                        }
                    }
                    // The slot is cleared only after processing and then the read index moves
                    // forward with wrap-around, unless a resize has replaced the queue meanwhile.
                    synchronized (this.queueLock) {
                        if (this.tileQueue[this.queueRead] == tile) {
                            this.tileQueue[this.queueRead++] = null;
                            if (this.queueRead == this.tileQueue.length) {
                                this.queueRead = 0;
                            }
                        }
                    }
                }
            } catch (Throwable e) {
                // A tile that fails is dropped in the same way, so the queue moves on.
                synchronized (this.queueLock) {
                    if (this.tileQueue[this.queueRead] == tile) {
                        this.tileQueue[this.queueRead++] = null;
                        if (this.queueRead == this.tileQueue.length) {
                            this.queueRead = 0;
                        }
                    }
                }
            }
            // Emptiness is checked under queueLock, and enqueueTile notifies under the same lock,
            // so a tile queued between the check and wait still wakes the thread.
            synchronized (this.queueLock) {
                if (!this.hasPendingTiles() && !this.stopped) {
                    // Repaints held back by the throttle are flushed before the thread sleeps.
                    if (repaintPending) {
                        if (!this.mapModel.isZooming() && !this.mapModel.isDissolving()) {
                            this.requestRepaint();
                        } else {
                            this.mapController.notifyRepaint();
                        }
                        repaintPending = false;
                        lastRepaint = System.currentTimeMillis();
                    }
                    try {
                        this.queueLock.wait();
                    } catch (Exception e) {
                    }
                }
            }
        }

        // On exit every tile array is nulled so no tile stays referenced by this renderer.
        if (this.fadeTiles != null) {
            for (int i = 0; i < this.fadeTiles.length; i++) {
                this.fadeTiles[i] = null;
            }
        }
        for (int i = 0; i < this.lastTiles.length; i++) {
            this.lastTiles[i] = null;
        }
        for (int i = 0; i < this.currentTiles.length; i++) {
            this.currentTiles[i] = null;
        }
        for (int i = 0; i < this.tileQueue.length; i++) {
            this.tileQueue[i] = null;
        }
    }
}
