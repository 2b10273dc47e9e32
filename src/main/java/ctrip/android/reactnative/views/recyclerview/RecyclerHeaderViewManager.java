/*
 * Exposes a React view named CRNListHeaderView: a FrameLayout whose measured height is capped by
 * its current height, or by the height prop stored in its tag while it has no height yet. Children
 * are added with wrap-content sizing.
 */
package ctrip.android.reactnative.views.recyclerview;

import android.view.View;
import android.widget.FrameLayout;

import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.annotations.ReactProp;

public class RecyclerHeaderViewManager extends ViewGroupManager<FrameLayout> {

    @Override
    public String getName() {
        return "CRNListHeaderView";
    }

    @ReactProp(name = "height", defaultFloat = Float.NaN)
    public void setHeight(FrameLayout view, float height) {
        // The height prop is kept as a Float tag and read during measure; when the prop is unset,
        // the default NaN is stored.
        view.setTag(height);
    }

    @Override
    protected FrameLayout createViewInstance(ThemedReactContext reactContext) {
        return new FrameLayout(reactContext) {

            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                int h = getHeight();
                if (getTag() != null) {
                    // Example: with height 0 and tag 120, children are measured AT_MOST 120; once
                    // laid out, the current height is used instead.
                    h = getHeight() == 0 ? (int) (float) getTag() : getHeight();
                }
                super.onMeasure(
                        MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.AT_MOST),
                        MeasureSpec.makeMeasureSpec(h, MeasureSpec.AT_MOST));
            }
        };
    }

    @Override
    public void addView(FrameLayout parent, View child, int index) {
        parent.addView(child, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
    }
}
