/*
 * Header container that carries a height, which CustomScrollViewManager.addView reads as the
 * header's fixed layout height.
 */
package ctrip.android.reactnative.views.scrollview;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.FrameLayout;

public class ScrollHeaderLayout extends FrameLayout {
    /**
     * Stays 0 until setHeaderHeight is called.
     */
    private int mHeight;

    public ScrollHeaderLayout(@NonNull Context context) {
        super(context);

        mHeight = 0;
    }

    public void setHeaderHeight(int height) {
        mHeight = height;
    }

    public int getHeaderHeight() {
        return mHeight;
    }
}
