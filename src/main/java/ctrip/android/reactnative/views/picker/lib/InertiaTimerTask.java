/*
 * Timer task that drives a wheel's fling. Each run moves totalScrollY by a step derived from the
 * current velocity, then decays the velocity by 20 toward zero and sends message 1000 to the
 * wheel's handler. Once the speed is 20 or below, it cancels the wheel's future and sends message
 * 2000 instead.
 */
package ctrip.android.reactnative.views.picker.lib;

import ctrip.android.classverify.ClassLoadVerifyPatch;
import ctrip.foundation.util.EncodeUtil;

import java.util.TimerTask;

/**
 * 惯性滚动计时器
 */
final class InertiaTimerTask extends TimerTask {

    final float velocityY;

    final WheelView loopView;

    InertiaTimerTask(WheelView loopview, float velocityY) {
        super();
        this.loopView = loopview;
        this.velocityY = velocityY;
        // MAX_VALUE marks the velocity as not yet set. The first run clamps velocityY to ±2000, so
        // 3500 becomes 2000.
        this.currentVelocity = Integer.MAX_VALUE;
        if (EncodeUtil.classVerify) {
            System.out.println(ClassLoadVerifyPatch.class);
        }
    }

    float currentVelocity;

    @Override
    public final void run() {
        if (currentVelocity == Integer.MAX_VALUE) {
            if (Math.abs(velocityY) > 2000F) {
                if (velocityY > 0.0F) {
                    currentVelocity = 2000F;
                } else {
                    currentVelocity = -2000F;
                }

            } else {
                currentVelocity = velocityY;
            }
        }
        if (Math.abs(currentVelocity) >= 0.0F && Math.abs(currentVelocity) <= 20F) {
            loopView.cancelFuture();
            loopView.handler.sendEmptyMessage(2000);
            return;
        }
        // Step per tick is velocity × 10 / 1000, so 2000 moves 20 pixels. Positive velocity lowers
        // totalScrollY.
        int distance = (int) ((currentVelocity * 10F) / 1000F);//设置移动每次的距离
        loopView.totalScrollY -= distance;
        if (!loopView.isLoop) {
            float itemHeight = loopView.itemHeight;
            float top = (float) (-loopView.initPosition) * itemHeight;
            float bottom = (float) (loopView.getItemsCount() - 1 - loopView.initPosition) * itemHeight;
            // Within 0.3 of an item from an end, the bound becomes the offset before this step.
            // The check below then undoes the step.
            if ((double)loopView.totalScrollY - itemHeight * 0.3D < (double)top) {
                top = loopView.totalScrollY + distance;
            } else if ((double)loopView.totalScrollY + itemHeight * 0.3D > (double)bottom) {
                bottom = loopView.totalScrollY + distance;
            }

            // The bounce velocity of 40 decays to 20 below, so the next run stops the fling.
            if (loopView.totalScrollY <= top) {
                currentVelocity = 40F;
                loopView.totalScrollY = (int)top;
            } else if (loopView.totalScrollY >= bottom) {
                loopView.totalScrollY = (int)bottom;
                currentVelocity = -40F;
            }
        }
        // Decay is 20 per tick toward zero, for example 100, 80, 60, 40, 20, and then the fling
        // stops.
        if(currentVelocity < 0.0F) {
            currentVelocity += 20F;
        } else {
            currentVelocity -= 20F;
        }
        loopView.handler.sendEmptyMessage(1000);
    }
}
