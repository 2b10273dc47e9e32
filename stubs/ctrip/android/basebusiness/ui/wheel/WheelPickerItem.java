// Stand-in for the host app's wheel picker: one item, the label shown and its value.
package ctrip.android.basebusiness.ui.wheel;

public class WheelPickerItem {
    public String label;
    public String value;
}
