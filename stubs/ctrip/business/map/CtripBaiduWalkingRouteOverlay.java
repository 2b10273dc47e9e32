// Stand-in for the host app's map helpers: a walking route on the map.
package ctrip.business.map;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.search.route.WalkingRouteLine;

public class CtripBaiduWalkingRouteOverlay extends CtripBaiduRouteOverlay {
    public CtripBaiduWalkingRouteOverlay(BaiduMap baiduMap) {
        super(baiduMap, 0xff9c27b0);
    }

    public void setData(WalkingRouteLine routeLine) {
        setRoute(routeLine);
    }
}
