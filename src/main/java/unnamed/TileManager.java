/*
 * Looks up or creates map tiles through a TileCache, and from a tile's data, layer version and
 * flags decides whether to download it or pass it to the file cache. requestTile hands tiles to
 * the FileCache. loadTile then sets the tile's l state and may queue the tile on the controller's
 * downloader or pass it to fileCache.a. The most recently constructed manager is kept as a static
 * instance. One placeholder tile is shared for coordinates that Utils.a rejects.
 */
package unnamed;

import android.util.DisplayMetrics;

import ru.yandex.yandexmapkit.MapController;
import ru.yandex.yandexmapkit.MapView;
import ru.yandex.yandexmapkit.map.FileCache;
import ru.yandex.yandexmapkit.map.MapLayer;
import ru.yandex.yandexmapkit.map.Tile;
import ru.yandex.yandexmapkit.utils.Utils;

public final class TileManager {

	public static boolean downloadDisabled = false;
	public static TileCache sharedCache;
	public static Tile emptyTile;
	public static boolean skipVersionCheck = false;
	private static TileManager instance;
	private final MapController mapController;
	private final FileCache fileCache;
	public TileCache cache;
	/**
	 * Starts as the opposite of Tile.p(), so the constructor's call to updateCacheSizes always
	 * builds a cache.
	 */
	private boolean highDensity = !Tile.p();
	
	public TileManager(final FileCache fileCache, final MapController mapController) {
		super();
		this.mapController = mapController;
		this.fileCache = fileCache;
		instance = this;
		updateCacheSizes();
		// The class lock ensures the shared placeholder is built only once, even when managers are
		// created on several threads.
		synchronized (TileManager.class) {
			if (emptyTile == null) {
				emptyTile = new Tile(mapController.getContext(), -1L, -1, -1, -1, -1, "", false,
					true);
				emptyTile.l = 4;
				emptyTile.a(TileRenderer.palette);
				emptyTile.a(TileRenderer.noMapBitmap);
				emptyTile.k = emptyTile.h = 1;
			}
		}
	}
	
	public static void setInstance(TileManager manager) {
		instance = manager;
	}
	
	public static TileManager getInstance() {
		return instance;
	}
	
	Tile getOrCreateTile(final int x, final int y, final int zoom, final int layerId) {
		Tile tile;
		if (Utils.a(x, y, zoom)) {
			long key = Tile.a(x, y, zoom, layerId);
			// A cache miss on an unknown layer returns null; new tiles are stored in the cache
			// before they are returned.
			tile = cache.getTile(key);

			if (tile == null) {
				MapLayer layer = mapController.getMapLayerByLayerId(layerId);
				if (layer != null) {
					if (layer.isService) {
						tile = new ServiceTile(mapController.getContext(), key,
							x, y, zoom, layerId, layer.requestName, true);
					} else {
						tile = new Tile(mapController.getContext(), key, x, y, zoom, layerId,
							layer.requestName, false,
							layer.isAllowNightMode ? mapController.isNightMode() : false);
					}
					tile.g = layer.isCustom;
					cache.putTile(key, tile);
				}
			}
		} else {
			tile = emptyTile;
		}
		
		return tile;
	}
	
	public void updateCacheSizes() {
		// Rebuilds the cache only when Tile.p() has changed since the last call.
		if (highDensity != Tile.p()) {
			highDensity = Tile.p();
			int screenTiles = 0;
			DisplayMetrics metrics = mapController.getContext().getResources().getDisplayMetrics();
			if (metrics != null) {
				int tileSize = Tile.n();
				// Counts the tiles needed to cover the screen plus three extra per axis; for
				// example, 1080×1920 pixels with Tile.n() at 256 gives (5+3)×(8+3) = 88.
				screenTiles = (int) (Math.ceil((double) metrics.widthPixels/tileSize) + 3)*
					((int) Math.ceil((double) metrics.heightPixels/tileSize) + 3);
			}
			int inUse = Tile.p()? 37: 150;
			// The in-use limit is the larger of the fixed value and the screen count.
			inUse = inUse > screenTiles ? inUse: screenTiles;
			int cacheSize = Tile.p()? 100: 400;
			if (MapView.isShareMemory()) {
				// With shared memory, the first manager's sizes fix the shared cache for all later
				// managers.
				if (sharedCache == null) {
					sharedCache = new TileCache(inUse, cacheSize);
				}
				cache = sharedCache;
			} else {
				cache = new TileCache(inUse, cacheSize);
			}
		}
	}
	
	void touchTile(final Tile tile) {
		cache.touch(tile);
	}

	public void loadTile(final Tile tile, final boolean local) {
		boolean isExists = true;
		if ((tile.f() != null) && (tile.f().length > 0)) {
			
			if (tile.e) {
				tile.k = 16;
			} else {
				tile.k = 1;
			}
			boolean isOld = true;
			MapLayer layer = mapController.getMapLayerByLayerId(tile.type);
			// isOld stays true when version checks are skipped, or when the layer reports a newer
			// version than the tile; otherwise it is recomputed.
			if (!skipVersionCheck && (layer == null || tile.g() >= layer.version)) {
				isOld = Tile.p();
				isOld = !(tile instanceof ServiceTile) && (tile.f().length >= 8) &&
					((isOld ? 200 : 100) - 100 != tile.i());
			}
			if (!isOld) {
				if (tile.l == 5) {
					tile.a();
				}
				tile.l = 3;
				isExists = false;
			} else {
				if (tile.t) {
					tile.l = 3;
					tile.a(layer.version);
					isExists = false;
				} else {
					// A stale tile is queued for download only for local loads with downloading
					// enabled.
					if (!downloadDisabled && local) {
						mapController.getTileDownloader().a(tile);
						tile.l = 5;
					}
					isExists = true;
				}
			}
			
			tile.v = true;
			// Non-local results request a repaint and go to fileCache.a, unless state 5 was set or
			// the tile was found stale.
			if (!local) {
				try {
					mapController.getTiledSurface().requestRepaint();
					if (tile.l != 5 && !isExists) {
						fileCache.a(tile, this);
					}
				} catch (Exception e) {
					
				}
			} else {
				if (tile.u) {
					if (tile.l != 5 && !isExists) {
						fileCache.a(tile, this);
					}
				}
			}
		} else {
			// With no data, a local request downloads only if downloading is enabled, the tile is
			// not custom, and either x is set or w is set and the tile is visible; otherwise the
			// state becomes 3, or 4 on failure.
			if (local) {
				try {
					if (!downloadDisabled && !tile.g &&
						(tile.x || tile.w && mapController.isTileVisible(tile))) {
						tile.l = 2;
						mapController.getTileDownloader().a(tile);
					} else {
						tile.l = 3;
					}
				} catch (Exception e) {
					tile.l = 4;
				}
			} else {
				tile.l = 4;
			}
		}
	}

	public TileCache getCache() {
		return cache;
	}
	
	void requestTile(final Tile tile) {
		// Marks the tile 1 before the file-cache request; tiles past state 0 with a nonzero k are
		// skipped.
		if (tile.l == 0 || (tile.k == 0)) {
			tile.l = 1;
			fileCache.b(tile, this);
		}
	}
	
	void clearFileCache() {
		fileCache.f();
	}

	void reset() {
		// Empties the cache, then rebuilds it only if Tile.p() has changed.
		cache.resize();
		updateCacheSizes();
	}
	
	public MapController getMapController() {
		return mapController;
	}
	
}
