// Stand-in for the Baidu map SDK: what an overlay is; each kind draws itself on the map plainly.
package com.baidu.mapapi.map;

import android.graphics.Canvas;

public abstract class OverlayOptions {
    abstract void draw(Canvas canvas, BaiduMap map);
}
