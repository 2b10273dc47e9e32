/*
 * Plain public-field holder for a success flag, an android.net.Uri and a string id.
 */
package ctrip.android.reactnative.events;

import android.net.Uri;

public class OnChooseContactEvent {
    public boolean success;
    public Uri contactUri;
    public String id;
}
