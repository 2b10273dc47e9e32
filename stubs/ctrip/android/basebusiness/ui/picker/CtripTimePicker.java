// Stand-in for the host app's time wheel: Android's time picker.
package ctrip.android.basebusiness.ui.picker;

import android.content.Context;
import android.widget.TimePicker;

public class CtripTimePicker extends TimePicker {
    public CtripTimePicker(Context context) {
        super(context);
    }
}
