/*
 * Registers the footer with React Native under the name RCTScrollFooter and creates a plain
 * ScrollFooterLayout for each instance.
 */
package ctrip.android.reactnative.views.scrollview;

import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;

public class ScrollFooterViewManager extends ViewGroupManager<ScrollFooterLayout> {
    @Override
    public String getName() {
        return "RCTScrollFooter";
    }

    @Override
    protected ScrollFooterLayout createViewInstance(ThemedReactContext reactContext) {
        return new ScrollFooterLayout(reactContext);
    }
}
