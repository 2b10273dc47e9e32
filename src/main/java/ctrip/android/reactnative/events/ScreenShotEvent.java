/*
 * Holds captured image data plus a function name and callback id.
 */
package ctrip.android.reactnative.events;

public class ScreenShotEvent {

    public String mImageData;
    public String mFunction;
    public String mCallbackId;

}
