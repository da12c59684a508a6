/*
 * Stand-in for the map library's file cache of tile data, kept in memory. Reads are queued and
 * answered, through TileManager.loadTile, when f() runs the queue.
 */
package ru.yandex.yandexmapkit.map;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.TileManager;

public class FileCache {

    final Map<Long, byte[]> files = new HashMap<>();
    final List<Tile> reads = new ArrayList<>();
    final List<TileManager> readers = new ArrayList<>();

    /** Stores the tile's data. */
    public synchronized void a(Tile tile, TileManager manager) {
        files.put(tile.l(), tile.f());
    }

    /** Queues a read of the tile's data. */
    public synchronized void b(Tile tile, TileManager manager) {
        reads.add(tile);
        readers.add(manager);
    }

    /** Answers the queued reads. */
    public void f() {
        List<Tile> tiles;
        List<TileManager> managers;
        synchronized (this) {
            tiles = new ArrayList<>(reads);
            managers = new ArrayList<>(readers);
            reads.clear();
            readers.clear();
        }
        for (int i = 0; i < tiles.size(); i++) {
            byte[] data;
            synchronized (this) {
                data = files.get(tiles.get(i).l());
            }
            if (data != null) {
                tiles.get(i).a(data);
            }
            managers.get(i).loadTile(tiles.get(i), true);
        }
    }
}
