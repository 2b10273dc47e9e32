// Stand-in for the host app's wheel picker: a column of labels, the selected one in the middle
// between two lines. The user drags it up or down; on release it settles on the nearest item and
// tells the listener when the selected index changed. Setting the value from code does not report it.
package ctrip.android.basebusiness.ui.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class BaseWheelPickerView extends View {
    public interface OnValueChangeListener {
        void onValueChange(BaseWheelPickerView view, int oldVal, int newVal);
    }

    private static final int SHOWN_ITEMS = 5;

    private final List<String> mLabels = new ArrayList<>();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mValue;
    private float mOffset;
    private float mLastY;
    private boolean mWrapSelectorWheel = true;
    private OnValueChangeListener mListener;
    private int mSelectedTextColor = Color.BLACK;
    private int mNormalTextColor = Color.GRAY;
    private int mSelectedTextSize;
    private int mNormalTextSize;
    /** 1 bold, 0 normal, -1 unset. */
    private int mTextFontWeightSelected = -1;
    /** 2 italic, 0 normal, -1 unset. */
    private int mTextFontStyle = -1;
    private Typeface mSelectedTextTypeface = Typeface.DEFAULT;
    private Typeface mNormalTextTypeface = Typeface.DEFAULT;

    public BaseWheelPickerView(Context context) {
        this(context, null);
    }

    public BaseWheelPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mSelectedTextSize = (int) (18 * density);
        mNormalTextSize = (int) (14 * density);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnValueChangedListener(OnValueChangeListener listener) {
        mListener = listener;
    }

    public void setWrapSelectorWheel(boolean wrapSelectorWheel) {
        mWrapSelectorWheel = wrapSelectorWheel;
    }

    public void refreshByNewDisplayedValues(ArrayList<WheelPickerItem> items) {
        List<String> labels = new ArrayList<>();
        for (WheelPickerItem item : items) {
            labels.add(item.label);
        }
        setDisplayedLabels(labels);
    }

    protected void setDisplayedLabels(List<String> labels) {
        mLabels.clear();
        mLabels.addAll(labels);
        mValue = Math.max(0, Math.min(mValue, mLabels.size() - 1));
        invalidate();
    }

    public int getItemCount() {
        return mLabels.size();
    }

    public String getLabel(int index) {
        return mLabels.get(index);
    }

    public void setValue(int value) {
        mValue = mLabels.isEmpty() ? value : Math.max(0, Math.min(value, mLabels.size() - 1));
        invalidate();
    }

    public int getValue() {
        return mValue;
    }

    public void setSelectedTextColor(int color) {
        mSelectedTextColor = color;
    }

    public void setNormalTextColor(int color) {
        mNormalTextColor = color;
    }

    public void setSelectedTextSize(int sizePx) {
        mSelectedTextSize = sizePx;
        requestLayout();
    }

    public void setNormalTextSize(int sizePx) {
        mNormalTextSize = sizePx;
        requestLayout();
    }

    public void setTextFontWeightSelected(int weight) {
        mTextFontWeightSelected = weight;
    }

    public int getTextFontWeightSelected() {
        return mTextFontWeightSelected;
    }

    public void setTextFontStyle(int style) {
        mTextFontStyle = style;
    }

    public int getTextFontStyle() {
        return mTextFontStyle;
    }

    public void setSelectedTextTypeface(Typeface typeface) {
        mSelectedTextTypeface = typeface;
    }

    public void setNormalTextTypeface(Typeface typeface) {
        mNormalTextTypeface = typeface;
    }

    private int itemHeight() {
        return Math.max(mSelectedTextSize, mNormalTextSize) * 2;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) (80 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(itemHeight() * SHOWN_ITEMS, heightMeasureSpec));
    }

    /** The label index shown at a row from the middle, or -1 where there is none. */
    private int indexAt(int row) {
        int count = mLabels.size();
        int index = mValue + row;
        if (mWrapSelectorWheel && count > 0) {
            return ((index % count) + count) % count;
        }
        return index >= 0 && index < count ? index : -1;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int itemHeight = itemHeight();
        float middle = getHeight() / 2f;
        mPaint.setColor(Color.LTGRAY);
        canvas.drawLine(0, middle - itemHeight / 2f, getWidth(), middle - itemHeight / 2f, mPaint);
        canvas.drawLine(0, middle + itemHeight / 2f, getWidth(), middle + itemHeight / 2f, mPaint);
        int rows = SHOWN_ITEMS / 2 + 1;
        for (int row = -rows; row <= rows; row++) {
            int index = indexAt(row);
            if (index < 0) {
                continue;
            }
            boolean selected = row == 0;
            mPaint.setColor(selected ? mSelectedTextColor : mNormalTextColor);
            mPaint.setTextSize(selected ? mSelectedTextSize : mNormalTextSize);
            Typeface typeface = selected ? mSelectedTextTypeface : mNormalTextTypeface;
            int style = (selected && mTextFontWeightSelected == 1 ? Typeface.BOLD : 0) | (mTextFontStyle == 2 ? Typeface.ITALIC : 0);
            mPaint.setTypeface(Typeface.create(typeface, style));
            float y = middle + row * itemHeight + mOffset - (mPaint.ascent() + mPaint.descent()) / 2;
            canvas.drawText(mLabels.get(index), getWidth() / 2f, y, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || mLabels.isEmpty()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = event.getY();
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                mOffset += event.getY() - mLastY;
                mLastY = event.getY();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int steps = Math.round(-mOffset / itemHeight());
                mOffset = 0;
                int newValue = mValue + steps;
                int count = mLabels.size();
                newValue = mWrapSelectorWheel ? ((newValue % count) + count) % count : Math.max(0, Math.min(newValue, count - 1));
                int oldValue = mValue;
                mValue = newValue;
                invalidate();
                if (oldValue != newValue && mListener != null) {
                    mListener.onValueChange(this, oldValue, newValue);
                }
                return true;
            default:
                return false;
        }
    }
}
