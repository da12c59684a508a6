/*
 * Immutable holder of two int values, x and y.
 */
package unnamed;

public class IntPair {
	
	public final int x,y;
	
	public IntPair(int _x, int _y) {
		this.x = _x; this.y = _y;
	}

}
