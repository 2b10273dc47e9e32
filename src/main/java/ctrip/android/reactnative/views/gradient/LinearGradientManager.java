/*
 * Maps the props of JS "BVLinearGradient" onto a LinearGradientView. Each array prop is turned
 * into a Java int or float array and passed to the matching setter, which rebuilds the gradient.
 * borderRadius is converted from dp to pixels first.
 */
package ctrip.android.reactnative.views.gradient;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.uimanager.PixelUtil;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

/**
 * JS "BVLinearGradient": colors (processed colour ints), locations (0..1, one per colour), start and
 * end ([x, y] fractions of the view) and borderRadius (dp).
 */
public class LinearGradientManager extends SimpleViewManager<LinearGradientView> {

    @Override
    public String getName() {
        return "BVLinearGradient";
    }

    @Override
    protected LinearGradientView createViewInstance(ThemedReactContext reactContext) {
        return new LinearGradientView(reactContext);
    }

    @ReactProp(name = "colors")
    public void setColors(LinearGradientView view, ReadableArray colors) {
        // Each entry is taken as an already processed colour int, as JS sends it.
        int[] values = new int[colors.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = colors.getInt(i);
        }
        view.setColors(values);
    }

    @ReactProp(name = "locations")
    public void setLocations(LinearGradientView view, ReadableArray locations) {
        // Null is passed on as is, so LinearGradient spreads the colours evenly. Any other array
        // must match colors in length, or the view draws nothing.
        view.setLocations(locations == null ? null : toFloats(locations));
    }

    @ReactProp(name = "start")
    public void setStart(LinearGradientView view, ReadableArray start) {
        view.setStart(toFloats(start));
    }

    @ReactProp(name = "end")
    public void setEnd(LinearGradientView view, ReadableArray end) {
        view.setEnd(toFloats(end));
    }

    @ReactProp(name = "borderRadius", defaultFloat = 0f)
    public void setBorderRadius(LinearGradientView view, float borderRadius) {
        // For example, 8 dp on a screen of density 2 gives a radius of 16 px.
        view.setBorderRadius(PixelUtil.toPixelFromDIP(borderRadius));
    }

    /**
     * Narrows each JS number (a double) to float and keeps the order; an empty array gives an
     * empty float array.
     */
    private static float[] toFloats(ReadableArray array) {
        float[] values = new float[array.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = (float) array.getDouble(i);
        }
        return values;
    }
}
