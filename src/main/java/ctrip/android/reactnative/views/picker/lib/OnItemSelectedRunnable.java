/*
 * Runnable that reports the wheel's current item index to its onItemSelectedListener. That field
 * is read only when the task runs.
 */
package ctrip.android.reactnative.views.picker.lib;

import ctrip.android.classverify.ClassLoadVerifyPatch;
import ctrip.foundation.util.EncodeUtil;

final class OnItemSelectedRunnable  implements Runnable {
    final   WheelView loopView;

    OnItemSelectedRunnable(WheelView loopview) {
        loopView = loopview;
        if (EncodeUtil.classVerify) {
            System.out.println(ClassLoadVerifyPatch.class);
        }
    }

    @Override
    public final void run() {
        loopView.onItemSelectedListener.onItemSelected(loopView.getCurrentItem());
    }
}
