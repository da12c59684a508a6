/*
 * Holds one header record's tile index, filled in by TileHeader.
 */
package unnamed;

public class TileRecord {
	
	public int tileIndex;
	
}
