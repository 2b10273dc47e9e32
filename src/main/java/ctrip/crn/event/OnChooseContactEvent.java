/*
 * Event object carrying a success flag, a string id and a contact Uri.
 */
package ctrip.crn.event;

import android.net.Uri;

public class OnChooseContactEvent {
    public boolean success;
    public String id;
    public Uri contactUri;
}
