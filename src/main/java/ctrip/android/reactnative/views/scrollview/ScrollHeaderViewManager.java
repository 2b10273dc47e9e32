/*
 * Registers the React Native view "RCTScrollHeader", which creates ScrollHeaderLayout views and
 * passes the headerHeight prop to the layout unchanged, using 50 when the prop is unset.
 */
package ctrip.android.reactnative.views.scrollview;

import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.annotations.ReactProp;

public class ScrollHeaderViewManager extends ViewGroupManager<ScrollHeaderLayout> {

    @Override
    public String getName() {
        return "RCTScrollHeader";
    }

    @Override
    protected ScrollHeaderLayout createViewInstance(ThemedReactContext reactContext) {
        return new ScrollHeaderLayout(reactContext);
    }

    @ReactProp(defaultInt = 50, name = "headerHeight")
    public void setHeaderHeight(ScrollHeaderLayout layout, int headerHeight) {
        layout.setHeaderHeight(headerHeight);
    }

}
