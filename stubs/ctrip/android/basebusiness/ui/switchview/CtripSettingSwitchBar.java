// Stand-in for the host app's settings switch bar: a row holding a switch. Tapping the row toggles
// the switch when it is enabled; setting the state from code does not report it.
package ctrip.android.basebusiness.ui.switchview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;

public class CtripSettingSwitchBar extends LinearLayout {
    private final Switch mSwitch;
    private CompoundButton.OnCheckedChangeListener mListener;

    public CtripSettingSwitchBar(Context context) {
        this(context, null);
    }

    public CtripSettingSwitchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        mSwitch = new Switch(context);
        addView(mSwitch, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSwitch.isEnabled()) {
                    mSwitch.toggle();
                }
            }
        });
    }

    public void setOnCheckdChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        mListener = listener;
        mSwitch.setOnCheckedChangeListener(listener);
    }

    public void setSwitchChecked(boolean checked) {
        mSwitch.setOnCheckedChangeListener(null);
        mSwitch.setChecked(checked);
        mSwitch.setOnCheckedChangeListener(mListener);
    }

    public boolean isSwitchChecked() {
        return mSwitch.isChecked();
    }

    public void setSwitchEnable(boolean enable) {
        mSwitch.setEnabled(enable);
    }

    public boolean isSwitchEnable() {
        return mSwitch.isEnabled();
    }
}
