/*
 * Rebuilds a GeoPoint from two doubles; arguments evaluate left to right, so the first double read
 * becomes the first constructor argument.
 */
package unnamed;

import android.os.Parcel;

import ru.yandex.yandexmapkit.utils.GeoPoint;

public final class GeoPointCreator implements android.os.Parcelable.Creator {
	
	@Override
	public Object createFromParcel(Parcel p) {
		return new GeoPoint(p.readDouble(), p.readDouble());
	}

	@Override
	public Object[] newArray(int size) {
		return new GeoPoint[size];
	}
}
