/*
 * Stand-in for the map library's GeoPoint: a latitude and longitude.
 */
package ru.yandex.yandexmapkit.utils;

public class GeoPoint {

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
}
