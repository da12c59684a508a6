/*
 * Orders TileOverlay objects by ascending getZOrder; objects of any other type fail with
 * ClassCastException.
 */
package unnamed;

import java.util.Comparator;

class ZOrderComparator implements Comparator {
	
	public int compareByZ(TileOverlay tov1, TileOverlay tov2) {
		return (tov1.getZOrder() < tov2.getZOrder())? -1:
			(tov1.getZOrder() > tov2.getZOrder())? 1: 0;
	}

	
	public int compare(Object o1, Object o2) {
		return compareByZ((TileOverlay) o1, (TileOverlay) o2);
	}

}
