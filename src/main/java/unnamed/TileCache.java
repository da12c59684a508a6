/*
 * Keeps tiles in least-recently-used order in a doubly linked list threaded through each tile's y
 * field (toward the head) and z field (toward the tail), with a TileIndex for lookup by key.
 * Adding beyond capacity evicts the tail tile. A separate loadingCount, moved by retain and
 * release, triggers releaseUnused, which walks from the tail over at most batchSize tiles.
 */
package unnamed;

import ru.yandex.yandexmapkit.map.Tile;

public final class TileCache {
	
	private final int threshold;
	private final int batchSize;
	
	private Tile head;
	private Tile tail;
	private int size;
	
	private final TileIndex index;
	
	public volatile int loadingCount;
	
	/**
	 * Maximum number of tiles kept in the cache.
	 */
	private int capacity;
	
	public TileCache(int maximumInUse, int capacity) {
		index = new TileIndex(capacity);
		this.capacity = capacity;
		this.threshold = maximumInUse;
		// One sixth of the in-use limit, and at least one; for example, 150 gives 25.
		this.batchSize = Math.max(maximumInUse/6, 1);
		loadingCount = 0;
		size = 0;
	}
	
	private synchronized void trimTo(int maxSize) {
		if (maxSize < 0) maxSize = 0;

		while (size > maxSize) {
			evictOne();
		}
		if (maxSize == 0) {
			index.clear();
			head = tail = null;
		}
	}
	
	/**
	 * Callers reach this only while size is positive, so a tail exists to remove.
	 */
	private synchronized void evictOne() {
		Tile last = pollTail();
		if (last.q() != null) {
			last.e();
		}
		index.remove(last.l());
	}
	
	private synchronized Tile pollTail() {
		Tile last = tail;
		if (last != null) {
			Tile newTail = last.y;
			--size;
			last.z = null;
			last.y = null;
			if (newTail == null) {
				tail = head;
			} else {
				tail = newTail;
			}
		}
		return last;
	}
	
	private synchronized void addHead(Tile newHead) {
		++size;
		if (head == null) {
			head = tail = newHead;
			newHead.y = newHead.z = null;
		} else {
			head.y = newHead;
			newHead.y = null;
			newHead.z = head;
			head = newHead;
		}
	}
	
	private synchronized void moveToHead(Tile node) {
		// The node must already be in the list; its neighbours are linked to each other before it
		// moves to the front.
		if (node == head) {
			return;
		} else if (node == tail) {
			tail = node.y;
			tail.z = null;
			node.y = null;
			node.z = head;
			head.y = node;
			head = node;
		} else {
			node.y.z = node.z;
			node.z.y = node.y;
			node.y = node.z = null;
			if (head == null) {
				head = tail = node;
				node.y = node.z = null;
			} else {
				head.y = node;
				node.y = null;
				node.z = head;
				head = node;
			}
		}
	}
	
	public synchronized Tile getTile(long key) {
		Tile result = index.find(key);
		if ((result != null) && (capacity > 0)) {
			if (index.contains(key)) {
				moveToHead(result);
			} else {
				addHead(result);
				index.put(key, result);
				// Capacity is exceeded by at most one tile before the oldest tile is evicted.
				if (size > capacity) {
					evictOne();
				}
			}
		}

		return result;
	}
	
	public synchronized void releaseUnused() {
		int remaining = batchSize;
		Tile node = tail;
		while (remaining > 0 && node != null) {
			if (node.q() != null && !node.w) {
				node.e();
				--remaining;
			}
			node = node.y;
		}
	}
	
	public synchronized void putTile(long key, Tile t) {
		// Keys already present are ignored, so the first tile stored under a key stays; a capacity
		// of zero disables caching.
		if ((capacity > 0) && !index.contains(key)) {
			addHead(t);
			index.put(key, t);
			if (size > capacity) {
				evictOne();
			}
		}
	}
	
	public synchronized void touch(Tile tile) {
		if ((capacity > 0) && index.contains(tile.l())) {
			moveToHead(tile);
		}
	}
	
	void resize() {
		// Evicts every tile and clears the index; the capacity itself is unchanged.
		int oldCapacity = capacity;
		trimTo(0);
		trimTo(oldCapacity);
	}
	
	public synchronized void retain(Tile tile) {
		if (index.contains(tile.l())) {
			// Compares the count before the increment: with a threshold of 150, the retain that
			// finds 151 frees up to batchSize tiles.
			if ((loadingCount++) > threshold) {
				releaseUnused();
			}
		}
	}
	
	public synchronized void release(Tile tile) {
		// Only tiles still in the index adjust the count, mirroring retain.
		if (index.contains(tile.l())) {
			--loadingCount;
		}
	}

}
