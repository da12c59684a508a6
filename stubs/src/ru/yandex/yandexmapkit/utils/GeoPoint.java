/*
 * Stand-in for the map library's GeoPoint: a latitude and longitude, parcelled by the project's
 * GeoPointCreator.
 */
package ru.yandex.yandexmapkit.utils;

import android.os.Parcel;
import android.os.Parcelable;

import unnamed.GeoPointCreator;

/**
 * Parcels latitude then longitude as two doubles, so a reader must take them in that order.
 */
public class GeoPoint implements Parcelable {

    public static final Parcelable.Creator CREATOR = new GeoPointCreator();

    final double lat;
    final double lon;

    public GeoPoint(double lat, double lon) {
        this.lat = lat;
        this.lon = lon;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(lat);
        dest.writeDouble(lon);
    }
}
