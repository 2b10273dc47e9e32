/*
 * Exposes a native wheel picker to React Native as "NumberPickerView", turning each JS prop into a
 * call on the picker widget. One shared listener sends the newly selected index back to JS as an
 * onValueChange event for the view's react tag. The font weight and style props store only flags
 * on the view, while the font family prop reads the stored style when it loads the typeface. After
 * each batch of prop updates the view is asked to redraw once.
 */
package ctrip.android.reactnative.views;

import android.graphics.Typeface;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.ViewProps;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.uimanager.events.EventDispatcher;
import com.facebook.react.views.text.ReactFontManager;

import ctrip.android.basebusiness.ui.wheel.BaseWheelPickerView;
import ctrip.android.basebusiness.ui.wheel.WheelPickerItem;
import ctrip.android.reactnative.events.OnValueChangeEvent;
import ctrip.foundation.util.StringUtil;

import java.util.ArrayList;
import java.util.Map;

import javax.annotation.Nullable;

public class NumberPickerManager extends SimpleViewManager<BaseWheelPickerView> {
    /**
     * A single listener serves every picker this manager creates, because it takes the view from
     * the callback argument rather than from a field. Only the new index goes to JS; the old one
     * is dropped.
     */
    private BaseWheelPickerView.OnValueChangeListener mValueChangeListener = new BaseWheelPickerView.OnValueChangeListener() {
        @Override
        public void onValueChange(BaseWheelPickerView view, int oldVal, int newVal) {
            // Events can be sent only when the view was built with a React context, since that
            // context gives access to the UI manager's event dispatcher.
            if (view.getContext() != null && view.getContext() instanceof ReactContext) {
                ReactContext reactContext = (ReactContext) view.getContext();
                UIManagerModule uiManagerModule = reactContext.getNativeModule(UIManagerModule.class);
                EventDispatcher eventDispatcher = uiManagerModule.getEventDispatcher();
                eventDispatcher.dispatchEvent(new OnValueChangeEvent(view.getId(), newVal));
            }
        }
    };

    @Override
    public String getName() {
        return "NumberPickerView";
    }

    @Override
    protected BaseWheelPickerView createViewInstance(ThemedReactContext context) {
        BaseWheelPickerView view = new BaseWheelPickerView(context);
        // Wrapping is turned off before the shared listener is attached.
        view.setWrapSelectorWheel(false);
        view.setOnValueChangedListener(mValueChangeListener);
        return view;
    }

    @ReactProp(name = "items")
    public void setItems(@Nullable BaseWheelPickerView view, @Nullable ReadableArray array) {
        if (array != null) {
            // Each entry is read as a map with string "label" and "value" keys. Null entries are
            // skipped, so the picker's item indices can differ from the JS array positions when
            // the array has gaps.
            ArrayList<WheelPickerItem> newValues = new ArrayList<WheelPickerItem>();
            for (int i = 0; i < array.size(); i++) {
                ReadableMap item = array.getMap(i);
                if (item != null) {
                    WheelPickerItem pickerItem = new WheelPickerItem();
                    pickerItem.label = item.getString("label");
                    pickerItem.value = item.getString("value");
                    newValues.add(pickerItem);
                }
            }
            // A null array leaves the current items unchanged.
            view.refreshByNewDisplayedValues(newValues);
        }
    }

    @ReactProp(customType = "Color", name = "color")
    public void setColor(@Nullable final BaseWheelPickerView view, @Nullable final Integer color) {
        // The same color is used for both the selected and the unselected text.
        view.setSelectedTextColor(color);
        view.setNormalTextColor(color);
    }

    @ReactProp(name = "prompt")
    public void setPrompt(@Nullable BaseWheelPickerView view, @Nullable String prompt) {
    }

    @ReactProp(name = "enabled", defaultBoolean = true)
    public void setEnabled(@Nullable BaseWheelPickerView view, @Nullable boolean enabled) {
        view.setEnabled(enabled);
    }

    @ReactProp(name = "selectedIndex")
    public void setSelected(@Nullable BaseWheelPickerView view, @Nullable int position) {
        // The value is passed straight to the picker as a position, with no bounds check here.
        view.setValue(position);
    }

    @ReactProp(name = "fontSize")
    public void setFontSize(@Nullable final BaseWheelPickerView view, @Nullable final int fontSize) {
        // Zero or negative sizes are ignored, so the picker keeps its previous size.
        if (fontSize <= 0 || view == null || view.getResources() == null) {
            return;
        }
        // Converts dp to pixels, rounding half up. For example, size 14 at density 2.0 gives 28 +
        // 0.5 = 28.5, which becomes 28 after the int cast.
        float fontPixelSize = view.getResources().getDisplayMetrics().density * fontSize + 0.5f;
        view.setSelectedTextSize((int) fontPixelSize);
        view.setNormalTextSize((int) fontPixelSize);
    }

    @ReactProp(name = ViewProps.FONT_WEIGHT)
    public void setFontWeight(@Nullable final BaseWheelPickerView view, @Nullable final String fontWeightString) {
        // For example, "700" parses to 700 and maps to bold, "300" maps to normal, and "bold"
        // parses to -1 but still maps to bold by name. Any other string stays -1 (unset).
        int fontWeightNumeric =
                fontWeightString != null ? parseNumericFontWeight(fontWeightString) : -1;
        // 1: bold, 0: normal, -1: unset
        int fontWeight = -1;
        if ((fontWeightNumeric >= 500) || ("bold".equals(fontWeightString))) {
            fontWeight = Typeface.BOLD;
        } else if ("normal".equals(fontWeightString) ||
                (fontWeightNumeric != -1 && fontWeightNumeric < 500)) {
            fontWeight = Typeface.NORMAL;
        }
        // Only the selected item's weight is set; the unselected items are left as they are.
        view.setTextFontWeightSelected(fontWeight);
    }

    @ReactProp(name = ViewProps.FONT_FAMILY)
    public void setFontFamily(@Nullable final BaseWheelPickerView view, @Nullable final String familyName) {
        if (StringUtil.emptyOrNull(familyName) || !(view.getContext() instanceof ReactContext)) {
            return;
        }
        // The fonts directory comes from the module path of the catalyst instance. The typeface is
        // looked up with the style the view holds at this moment.
        String fontsDir = ((ReactContext) view.getContext()).getCatalystInstance().getModulePath();
        Typeface pickerTypeface = ReactFontManager.getInstance().getTypeface(familyName, view.getTextFontStyle(), fontsDir, view.getContext().getAssets());
        // If the font manager finds no typeface, the platform default is used, so the picker never
        // gets a null typeface.
        view.setSelectedTextTypeface(pickerTypeface == null ? Typeface.DEFAULT : pickerTypeface);
        view.setNormalTextTypeface(pickerTypeface == null ? Typeface.DEFAULT : pickerTypeface);
    }

    @ReactProp(name = ViewProps.FONT_STYLE)
    public void setFontStyle(@Nullable final BaseWheelPickerView view, @Nullable final String fontStyleString) {
        // 2: italic, 0: normal, -1: unset
        int style;
        // Any string other than "italic" (including "normal") gives Typeface.NORMAL. Only null
        // leaves the style unset at -1.
        if (fontStyleString == null) {
            style = -1;
        } else if (ITALIC.equals(fontStyleString)) {
            style = Typeface.ITALIC;
        } else if (NORMAL.equals(fontStyleString)) {
            style = Typeface.NORMAL;
        } else {
            style = Typeface.NORMAL;
        }
        view.setTextFontStyle(style);
    }

    private static int parseNumericFontWeight(String fontWeightString) {
        // Only the strings "100" through "900" are accepted. For example, "600" gives 100 * 6 =
        // 600, while "650", "1000" and "bold" all give -1.
        return (fontWeightString.length() == 3) && fontWeightString.endsWith("00")
                && (fontWeightString.charAt(0) <= '9')
                && (fontWeightString.charAt(0) >= '1') ? 100 * (fontWeightString.charAt(0) - '0') : -1;
    }

    @Override
    protected void onAfterUpdateTransaction(BaseWheelPickerView view) {
        super.onAfterUpdateTransaction(view);
        // The redraw is posted once after all props in the transaction are applied, so one frame
        // shows every change together.
        view.postInvalidate();
    }

    private static final String NORMAL = "normal";
    private static final String ITALIC = "italic";

    @Override
    public Map getExportedCustomDirectEventTypeConstants() {
        // Maps the direct event name to the JS prop of the same name, so JS receives the events
        // sent by the listener above.
        return MapBuilder.of(
                "onValueChange",
                MapBuilder.of("registrationName", "onValueChange"));
    }
}
