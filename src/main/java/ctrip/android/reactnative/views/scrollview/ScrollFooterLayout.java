/*
 * A plain FrameLayout subclass, created as the footer view by ScrollFooterViewManager.
 */
package ctrip.android.reactnative.views.scrollview;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.FrameLayout;

public class ScrollFooterLayout extends FrameLayout {
    public ScrollFooterLayout(@NonNull Context context) {
        super(context);
    }
}
