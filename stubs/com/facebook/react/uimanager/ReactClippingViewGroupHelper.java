// Stand-in for the React Native fork: works out the part of a view that is visible on screen.
package com.facebook.react.uimanager;

import android.graphics.Rect;
import android.view.View;

public class ReactClippingViewGroupHelper {
    public static void calculateClippingRect(View view, Rect outputRect) {
        if (view.getParent() == null || !view.getLocalVisibleRect(outputRect)) {
            outputRect.setEmpty();
        }
    }
}
