// Stand-in for the host app's map helpers: a driving route on the map.
package ctrip.business.map;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.search.route.DrivingRouteLine;

public class CtripBaiduDrivingRouteOverlay extends CtripBaiduRouteOverlay {
    public CtripBaiduDrivingRouteOverlay(BaiduMap baiduMap) {
        super(baiduMap, 0xff3385ff);
    }

    public void setData(DrivingRouteLine routeLine) {
        setRoute(routeLine);
    }
}
