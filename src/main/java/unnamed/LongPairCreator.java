/*
 * Rebuilds a LongPair from two longs read left to right, in the constructor's argument order.
 */
package unnamed;

import android.os.Parcel;

final class LongPairCreator implements android.os.Parcelable.Creator {
	
	@Override
	public Object createFromParcel(Parcel p) {
		return new LongPair(p.readLong(), p.readLong());
	}

	@Override
	public Object[] newArray(int size) {
		return new LongPair[size];
	}

}
