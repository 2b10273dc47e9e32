/*
 * Carries a screen capture's long-shot flag, function name and callback id.
 */
package ctrip.android.reactnative.events;

public class CaptureScreenEvent {

    public boolean mLongShot;
    public String mFunction;
    public String mCallbackId;

}
