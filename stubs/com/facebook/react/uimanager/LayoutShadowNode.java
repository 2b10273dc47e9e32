// Stand-in for the React Native fork: a shadow node with the layout props (in dp) JS sets on every
// view: width, height and flex.
package com.facebook.react.uimanager;

import com.facebook.react.uimanager.annotations.ReactProp;

public class LayoutShadowNode extends ReactShadowNode {
    @ReactProp(name = "width", defaultFloat = Float.NaN)
    public void setWidth(float width) {
        setStyleWidth(Float.isNaN(width) ? width : PixelUtil.toPixelFromDIP(width));
    }

    @ReactProp(name = "height", defaultFloat = Float.NaN)
    public void setHeight(float height) {
        setStyleHeight(Float.isNaN(height) ? height : PixelUtil.toPixelFromDIP(height));
    }

    @ReactProp(name = "flex", defaultFloat = 0f)
    public void setFlex(float flex) {
        super.setFlex(flex);
    }
}
