package unnamed;

import java.util.HashMap;

import ru.yandex.yandexmapkit.map.Tile;

/**
 * Key-to-tile map of TileCache. It holds capacity + 1 entries, since the cache adds a tile before
 * it evicts one; its callers synchronize.
 */
final class TileIndex {

	private final HashMap<Long, Tile> tiles;

	TileIndex(int capacity) {
		tiles = new HashMap<Long, Tile>(capacity + 2);
	}

	Tile find(long key) {
		return tiles.get(key);
	}

	boolean contains(long key) {
		return tiles.containsKey(key);
	}

	void put(long key, Tile tile) {
		tiles.put(key, tile);
	}

	void remove(long key) {
		tiles.remove(key);
	}

	void clear() {
		tiles.clear();
	}
}
