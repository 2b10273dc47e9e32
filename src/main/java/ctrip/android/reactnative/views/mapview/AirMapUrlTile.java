package ctrip.android.reactnative.views.mapview;

import android.content.Context;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.TileOverlay;
import com.baidu.mapapi.map.TileOverlayOptions;
import com.baidu.mapapi.map.UrlTileProvider;

/** A layer of map tiles from a URL template ({x}, {y}, {z}). */
public class AirMapUrlTile extends AirMapFeature {
    private static final int MIN_LEVEL = 3, MAX_LEVEL = 21;

    private BaiduMap map;
    private TileOverlay tileOverlay;
    private String urlTemplate;

    public AirMapUrlTile(Context context) {
        super(context);
    }

    public void setUrlTemplate(String urlTemplate) {
        this.urlTemplate = urlTemplate;
        BaiduMap onMap = map;
        if (onMap != null) {
            removeFromMap(onMap);
            addToMap(onMap);
        }
    }

    @Override
    public void addToMap(BaiduMap map) {
        this.map = map;
        if (urlTemplate == null) {
            return;
        }
        final String template = urlTemplate;
        tileOverlay = map.addTileLayer(new TileOverlayOptions().tileProvider(new UrlTileProvider() {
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

    @Override
    public void removeFromMap(BaiduMap map) {
        if (tileOverlay != null) {
            tileOverlay.removeTileOverlay();
            tileOverlay = null;
        }
        this.map = null;
    }

    @Override
    public Object getFeature() {
        return tileOverlay;
    }
}
