/*
 * Stand-in for the map library's tile downloader. The tile server is not here: tiles asked for
 * are only queued.
 */
package ru.yandex.yandexmapkit.map;

import java.util.ArrayList;
import java.util.List;

public class TileDownloader {

    public final List<Tile> queue = new ArrayList<>();

    public synchronized void a(Tile tile) {
        if (!queue.contains(tile)) {
            queue.add(tile);
        }
    }
}
