// Stand-in for the React Native fork: a view group that can leave out children outside its visible
// rectangle.
package com.facebook.react.uimanager;

import android.graphics.Rect;

public interface ReactClippingViewGroup {
    void updateClippingRect();

    void getClippingRect(Rect outClippingRect);

    void setRemoveClippedSubviews(boolean removeClippedSubviews);

    boolean getRemoveClippedSubviews();
}
