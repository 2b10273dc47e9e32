// Stand-in for the Baidu map SDK: a layer of tiles from a URL provider. Tiles are not fetched:
// each tile in view is drawn as its outline and its URL (at the tile's visible top left).
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Paint;

public final class TileOverlayOptions extends OverlayOptions {
    private UrlTileProvider provider;

    public TileOverlayOptions tileProvider(UrlTileProvider provider) {
        this.provider = provider;
        return this;
    }

    /**
     * Painted on an Android Canvas at the floor of the current zoom level, unlike the SDK, whose
     * own map engine draws tile layers.
     */
    @Override
    void draw(Canvas canvas, BaiduMap map) {
        int z = (int) Math.floor(map.getMapStatus().zoom);
        if (z < provider.getMinDisLevel() || z > provider.getMaxDisLevel()) {
            return;
        }
        float size = map.tileSize(z);
        float left = map.screenXOfWorld(0), top = map.screenYOfWorld(0);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xff8899aa);
        paint.setTextSize(Math.min(size / 24, 14));
        int first = (int) Math.floor(-left / size), last = (int) Math.floor((canvas.getWidth() - left) / size);
        int firstRow = (int) Math.floor(-top / size), lastRow = (int) Math.floor((canvas.getHeight() - top) / size);
        for (int x = Math.max(0, first); x <= last && x < (1 << z); x++) {
            for (int y = Math.max(0, firstRow); y <= lastRow && y < (1 << z); y++) {
                float l = left + x * size, t = top + y * size;
                paint.setStyle(Paint.Style.STROKE);
                canvas.drawRect(l, t, l + size, t + size, paint);
                paint.setStyle(Paint.Style.FILL);
                String url = provider.getTileUrl().replace("{x}", "" + x).replace("{y}", "" + y).replace("{z}", "" + z);
                canvas.save();
                canvas.clipRect(l, t, l + size, t + size);
                canvas.drawText(url, Math.max(l, 0) + 4, Math.max(t, 0) + paint.getTextSize() + 4, paint);
                canvas.restore();
            }
        }
    }
}
