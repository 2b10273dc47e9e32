// Stand-in for the host app's wheel picker fed by an adapter: the selected item is the current
// item, and a change the user makes is reported as the selected position.
package ctrip.android.basebusiness.ui.wheel;

import android.content.Context;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

public class WheelPickerView extends BaseWheelPickerView {
    public interface OnItemSelectedListener {
        void onItemSelected(WheelPickerView wheelPickerView, int position);
    }

    private WheelAdapter mAdapter;

    public WheelPickerView(Context context) {
        super(context);
    }

    public WheelPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(WheelAdapter adapter) {
        mAdapter = adapter;
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < adapter.getItemsCount(); i++) {
            labels.add(String.valueOf(adapter.getItem(i)));
        }
        setDisplayedLabels(labels);
    }

    public WheelAdapter getAdapter() {
        return mAdapter;
    }

    public void setCurrentItem(int position) {
        setValue(position);
    }

    public int getCurrentItem() {
        return getValue();
    }

    public void setOnItemSelectedListener(final OnItemSelectedListener listener) {
        setOnValueChangedListener(listener == null ? null : new OnValueChangeListener() {
            @Override
            public void onValueChange(BaseWheelPickerView view, int oldVal, int newVal) {
                listener.onItemSelected(WheelPickerView.this, newVal);
            }
        });
    }
}
