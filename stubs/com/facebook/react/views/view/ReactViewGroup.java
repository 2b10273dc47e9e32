// Stand-in for the React Native fork: the native view of JS <View>, a container whose children
// React places (size and position in their layout params).
package com.facebook.react.views.view;

import android.content.Context;
import android.widget.FrameLayout;

public class ReactViewGroup extends FrameLayout {
    public ReactViewGroup(Context context) {
        super(context);
    }
}
