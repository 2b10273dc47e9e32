/*
 * Holds a tile URL template and, when added, gives the map a tile layer whose provider returns
 * that template for the map to fill in with tile coordinates and zoom. The provider reports zoom
 * levels 3 to 21 as its range.
 */
package ctrip.android.reactnative.views.mapview;

import android.content.Context;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.TileOverlayOptions;
import com.baidu.mapapi.map.UrlTileProvider;

/** A layer of map tiles from a URL template ({x}, {y}, {z}). */
public class AirMapUrlTile extends AirMapFeature {
    /**
     * The lowest and highest zoom levels the provider reports.
     */
    private static final int MIN_LEVEL = 3, MAX_LEVEL = 21;

    private String urlTemplate;

    public AirMapUrlTile(Context context) {
        super(context);
    }

    public void setUrlTemplate(String urlTemplate) {
        this.urlTemplate = urlTemplate;
        update();
    }

    @Override
    protected Object addOverlay(BaiduMap map) {
        // Without a template, no layer is added and null is returned.
        if (urlTemplate == null) {
            return null;
        }
        // Copied into a final local because the anonymous provider can only capture effectively
        // final values; the layer keeps the template it had when it was added.
        final String template = urlTemplate;
        return map.addTileLayer(new TileOverlayOptions().tileProvider(new UrlTileProvider() {
            @Override
            public String getTileUrl() {
                return template;
            }

            @Override
            public int getMaxDisLevel() {
                return MAX_LEVEL;
            }

            @Override
            public int getMinDisLevel() {
                return MIN_LEVEL;
            }
        }));
    }
}
