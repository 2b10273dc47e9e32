// Stand-in for the Baidu map SDK: a tile layer on a map.
package com.baidu.mapapi.map;

public final class TileOverlay {
    private final Overlay overlay;

    TileOverlay(Overlay overlay) {
        this.overlay = overlay;
    }

    public void removeTileOverlay() {
        overlay.remove();
    }
}
