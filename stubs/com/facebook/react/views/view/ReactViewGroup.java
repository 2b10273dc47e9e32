// Stand-in for the React Native fork: the native view of JS <View>, a container whose children
// React places (size and position in their layout params). Like the fork's, it takes the size its
// parent offers; where that is unbounded (in a scroll view) it takes the size React gave it.
package com.facebook.react.views.view;

import android.content.Context;
import android.widget.FrameLayout;

public class ReactViewGroup extends FrameLayout {
    public ReactViewGroup(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(
                MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED && getLayoutParams() != null && getLayoutParams().width >= 0
                        ? getLayoutParams().width : MeasureSpec.getSize(widthMeasureSpec),
                MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED && getLayoutParams() != null && getLayoutParams().height >= 0
                        ? getLayoutParams().height : MeasureSpec.getSize(heightMeasureSpec));
    }
}
