package unnamed;

/**
 * Background loop handing queued overlay tiles to the owner's scratch buffer.
 */
class TileLoadWorker implements Runnable {
	final TileRenderer owner;
	TileLoadWorker(final TileRenderer owner) {
		this.owner = owner;
	}

	private boolean hasPending() {
		synchronized (owner.idleLock) {
			// Work is pending while the read index differs from the write index.
			return owner.anchorY != owner.anchorX;
		}
	}

	private TileOverlay2 nextTile() {
		TileOverlay2 theHappy;
		synchronized (owner.idleLock) {
			// Read index wraps to 0 at the end of the ring array.
			if (owner.anchorY >= owner.overlayTiles.length) {
				owner.anchorY = 0;
			}
			theHappy = owner.overlayTiles[owner.anchorY++];
		}
		return theHappy;
	}

	@Override
	public void run() {
		while (!owner.stopped) {
			try {
				while (!owner.stopped && hasPending()) {
					final TileOverlay2 nextTile = nextTile();
					if (nextTile != null) {
						nextTile.a(owner.scratch);
					}
				}
				synchronized (owner.idleLock) {
					// Rechecked under the lock so a wake-up between checks is not lost.
					if (!owner.stopped && !hasPending()) {
						owner.idleLock.wait();
					}
				}
			} catch (Throwable e) {
			}
		}
    }
}
