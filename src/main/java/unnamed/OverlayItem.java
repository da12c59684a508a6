/*
 * Pairs a TileOverlay with a sort order, where -1 means unassigned; clone keeps the same overlay
 * reference and copies the order.
 */
package unnamed;

public class OverlayItem {
	
	private int order;
	
	private TileOverlay item;

	public OverlayItem(TileOverlay item) {
		this.item = item;
		order = -1;
	}
	
	public int getOrder() {
		return order;
	}
	
	public void setOrder(int order) {
		this.order = order;
	}
	
	public void copyStateTo(OverlayItem item) {
		item.order = order;
	}
	
	public TileOverlay getItem() {
		return item;
	}
	
	public void reset() {
		order = -1;
	}
	
	@Override
	protected Object clone() {
		OverlayItem newState = new OverlayItem(item);
		copyStateTo(newState);
		return newState;
	}
	
}
