package unnamed;

/**
 * Scratch object the renderer owns and lends to each service tile it processes.
 */
class TileStats {
}
