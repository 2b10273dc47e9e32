/*
 * Gesture listener that forwards each fling's vertical velocity to the wheel's scrollBy and
 * consumes the event by returning true.
 */
package ctrip.android.reactnative.views.picker.lib;

import android.view.GestureDetector;
import android.view.MotionEvent;

import ctrip.android.classverify.ClassLoadVerifyPatch;
import ctrip.foundation.util.EncodeUtil;

final class LoopViewGestureListener extends GestureDetector.SimpleOnGestureListener {

     final WheelView loopView;

    LoopViewGestureListener(WheelView loopview) {
        loopView = loopview;
        if (EncodeUtil.classVerify) {
            System.out.println(ClassLoadVerifyPatch.class);
        }
    }

    @Override
    public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        loopView.scrollBy(velocityY);
        return true;
    }
}
