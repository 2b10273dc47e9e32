// Stand-in for the React Native fork: a view manager with the props every view takes.
package com.facebook.react.uimanager;

import android.view.View;

import com.facebook.react.uimanager.annotations.ReactProp;

public abstract class BaseViewManager<T extends View, C extends LayoutShadowNode> extends ViewManager<T, C> {
    @ReactProp(name = ViewProps.BACKGROUND_COLOR, defaultInt = 0, customType = "Color")
    public void setBackgroundColor(T view, int backgroundColor) {
        view.setBackgroundColor(backgroundColor);
    }

    @ReactProp(name = ViewProps.OPACITY, defaultFloat = 1.f)
    public void setOpacity(T view, float opacity) {
        view.setAlpha(opacity);
    }
}
