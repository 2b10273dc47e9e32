package ctrip.android.reactnative.views.mapview;

import android.content.Context;

import com.facebook.react.views.view.ReactViewGroup;

/** A marker's callout: its React children are shown above the marker when the callout opens. */
public class AirMapCallout extends ReactViewGroup {
    /** Shown inside the map's bubble rather than as it is. */
    public boolean tooltip = false;

    public AirMapCallout(Context context) {
        super(context);
    }
}
