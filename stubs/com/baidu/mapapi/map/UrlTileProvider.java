// Stand-in for the Baidu map SDK: gives the URL of each map tile ({x}, {y}, {z} filled in) for
// the zoom levels it serves.
package com.baidu.mapapi.map;

public abstract class UrlTileProvider {
    public abstract String getTileUrl();

    public abstract int getMaxDisLevel();

    public abstract int getMinDisLevel();
}
