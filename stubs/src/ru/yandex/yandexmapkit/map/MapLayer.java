/*
 * Stand-in for the map library's MapLayer: a layer's description, as set by its creator.
 */
package ru.yandex.yandexmapkit.map;

public class MapLayer {
    public int layerId;
    public boolean isService;
    public String requestName;
    public boolean isAllowNightMode;
    public boolean isCustom;
    public int version;
}
