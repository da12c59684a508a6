/*
 * Stand-in for the map library's ScreenPoint: a point on the screen in pixels.
 */
package ru.yandex.yandexmapkit.utils;

public class ScreenPoint {

    final float x;
    final float y;

    public ScreenPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
