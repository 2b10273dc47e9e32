// Stand-in for the host app's wheel picker: the items a WheelPickerView shows.
package ctrip.android.basebusiness.ui.wheel;

public interface WheelAdapter {
    int getItemsCount();

    Object getItem(int index);

    int indexOf(Object o);
}
