/*
 * Registers BlurView with React Native under the JS name "BlurView" and forwards its two props.
 * Each BlurView setter invalidates the view, so a prop change redraws the blurred snapshot.
 */
package ctrip.android.reactnative.views.blur;

import android.graphics.Color;

import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

/**
 * JS "BlurView": the content behind the view, blurred by blurRadius (px), under overlayColor.
 */
public class BlurViewManager extends SimpleViewManager<BlurView> {

    @Override
    public String getName() {
        return "BlurView";
    }

    @Override
    protected BlurView createViewInstance(ThemedReactContext reactContext) {
        return new BlurView(reactContext);
    }

    /**
     * When JS removes the prop, React Native passes defaultInt, so the radius goes back to
     * BlurView.DEFAULT_RADIUS (10 px) rather than to 0.
     */
    @ReactProp(name = "blurRadius", defaultInt = BlurView.DEFAULT_RADIUS)
    public void setBlurRadius(BlurView view, int blurRadius) {
        view.setBlurRadius(blurRadius);
    }

    @ReactProp(name = "overlayColor", customType = "Color", defaultInt = Color.TRANSPARENT)
    public void setOverlayColor(BlurView view, int overlayColor) {
        view.setOverlayColor(overlayColor);
    }
}
