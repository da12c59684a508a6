/*
 * Drains the owner's ring of queued service tiles on a background thread, converting each one into
 * the owner's shared scratch buffer. When the ring is empty it waits on idleLock, and it exits
 * once the owner is stopped.
 */
package unnamed;

/**
 * Background loop handing queued service tiles to the owner's scratch buffer.
 */
class TileLoadWorker implements Runnable {
	final TileRenderer owner;
	TileLoadWorker(final TileRenderer owner) {
		this.owner = owner;
	}

	private boolean hasPending() {
		synchronized (owner.idleLock) {
			return owner.serviceRead != owner.serviceWrite;
		}
	}

	private ServiceTile nextTile() {
		ServiceTile tile;
		synchronized (owner.idleLock) {
			// The read index wraps to zero at the end of the array.
			if (owner.serviceRead >= owner.serviceTiles.length) {
				owner.serviceRead = 0;
			}
			tile = owner.serviceTiles[owner.serviceRead++];
		}
		return tile;
	}

	@Override
	public void run() {
		while (!owner.stopped) {
			try {
				while (!owner.stopped && hasPending()) {
					final ServiceTile nextTile = nextTile();
					if (nextTile != null) {
						nextTile.convert(owner.scratch);
					}
				}
				synchronized (owner.idleLock) {
					// Rechecks under the lock, so a tile queued after the drain loop is not
					// missed; exceptions are swallowed to keep the loop alive.
					if (!owner.stopped && !hasPending()) {
						owner.idleLock.wait();
					}
				}
			} catch (Throwable e) {
			}
		}
    }
}
