// Stand-in for the React Native fork: the manager of JS <ScrollView> ("RCTScrollView"), a vertical
// android.widget.ScrollView whose one child is the content container.
package com.facebook.react.views.scroll;

import android.widget.ScrollView;

import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;

public class ReactScrollViewManager extends ViewGroupManager<ScrollView> {
    @Override
    public String getName() {
        return "RCTScrollView";
    }

    @Override
    protected ScrollView createViewInstance(ThemedReactContext reactContext) {
        return new ScrollView(reactContext);
    }
}
