package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Two longs that travel in a Parcel.
 */
public class LongPair implements Parcelable {

	public static final Parcelable.Creator CREATOR = new LongPairCreator();

	public final long x, y;

	public LongPair(long x, long y) {
		this.x = x;
		this.y = y;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(x);
		dest.writeLong(y);
	}
}
