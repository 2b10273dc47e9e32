// Stand-in for the host app's map helpers: a route drawn as a line of its legs' points in the
// route's colour, with a dot at each end (start green, end red).
package ctrip.business.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteStep;

import java.util.ArrayList;
import java.util.List;

abstract class CtripBaiduRouteOverlay extends CtripBaiduOverlayManager {
    private final int mColor;
    private RouteLine<?> mRouteLine;

    CtripBaiduRouteOverlay(BaiduMap baiduMap, int color) {
        super(baiduMap);
        mColor = color;
    }

    void setRoute(RouteLine<?> routeLine) {
        mRouteLine = routeLine;
    }

    @Override
    protected List<LatLng> getPoints() {
        List<LatLng> points = new ArrayList<>();
        if (mRouteLine != null) {
            for (RouteStep step : mRouteLine.getAllStep()) {
                for (LatLng point : step.getWayPoints()) {
                    if (points.isEmpty() || !point.equals(points.get(points.size() - 1))) {
                        points.add(point);
                    }
                }
            }
        }
        return points;
    }

    @Override
    public List<OverlayOptions> getOverlayOptions() {
        List<OverlayOptions> options = new ArrayList<>();
        List<LatLng> points = getPoints();
        if (points.size() >= 2) {
            options.add(new PolylineOptions().points(points).color(mColor).width(10));
            options.add(dot(points.get(0), 0xff2eb82e));
            options.add(dot(points.get(points.size() - 1), 0xffe53935));
        }
        return options;
    }

    private static MarkerOptions dot(LatLng point, int color) {
        Bitmap bitmap = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        new Canvas(bitmap).drawCircle(12, 12, 11, paint);
        return new MarkerOptions().position(point).icon(BitmapDescriptorFactory.fromBitmap(bitmap)).anchor(0.5f, 0.5f);
    }
}
