/*
 * Exposes CtripSettingSwitchBar to React Native as "RCTCtripSwitchBar". It maps the "value" and
 * "disabled" props onto the switch and reports toggles to JS as "onValueChange" events that carry
 * the new boolean. One manager instance listens to every switch it creates and finds the target
 * view through the toggled button's parent. Sizing comes from a one-time measurement of a fresh
 * switch bar.
 */
package ctrip.android.reactnative.views;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.LayoutShadowNode;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.facebook.yoga.YogaMeasureFunction;
import com.facebook.yoga.YogaMeasureMode;
import com.facebook.yoga.YogaMeasureOutput;
import com.facebook.yoga.YogaNodeAPI;

import ctrip.android.basebusiness.ui.switchview.CtripSettingSwitchBar;

import java.util.Map;

import javax.annotation.Nullable;

public class CtripSwithBarManager extends SimpleViewManager<CtripSettingSwitchBar> implements CompoundButton.OnCheckedChangeListener {

  @Override
  public String getName() {
    return "RCTCtripSwitchBar";
  }

  @Override
  protected CtripSettingSwitchBar createViewInstance(ThemedReactContext reactContext) {
    CtripSettingSwitchBar view = new CtripSettingSwitchBar(reactContext);
    // New switches start enabled, and the "disabled" prop can turn them off later.
    view.setSwitchEnable(true);
    // The manager itself is the shared listener, so the callback has to work out which view fired
    // from the button it receives.
    view.setOnCheckdChangeListener(this);

    return view;
  }

  @Override
  public LayoutShadowNode createShadowNodeInstance() {
    return new CtripSwitchBarShadowNode();
  }

  @Override
  public Class getShadowNodeClass() {
    return CtripSwitchBarShadowNode.class;
  }

  /**
   * defaultBoolean true means a removed or reset "value" prop turns the switch on.
   */
  @ReactProp(name = "value", defaultBoolean = true)
  public void setSwitchChecked(CtripSettingSwitchBar view, boolean isChecked) {
    view.setSwitchChecked(isChecked);
  }

  @ReactProp(name = "disabled", defaultBoolean = false)
  public void setSwitchEnable(CtripSettingSwitchBar view, boolean isDisabled) {
    // The flag is inverted: disabled true calls setSwitchEnable(false).
    view.setSwitchEnable(!isDisabled);
  }

  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

    // An event is sent only when the button sits directly in a CtripSettingSwitchBar, because that
    // parent's id is the React tag used below. Otherwise the toggle is not reported.
    if (buttonView == null || buttonView.getContext() == null || !(buttonView.getParent() instanceof CtripSettingSwitchBar)) return;

    WritableNativeMap event = new WritableNativeMap();

    event.putBoolean("value", isChecked);

    // The cast relies on the button's context being the ThemedReactContext that the switch bar was
    // created with.
    ReactContext reactContext = (ReactContext)buttonView.getContext();
    int tag = ((CtripSettingSwitchBar)buttonView.getParent()).getId();

    reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(tag, "onValueChange", event);
  }

  @Nullable
  @Override
  public Map getExportedCustomDirectEventTypeConstants() {
    return MapBuilder.<String, Object>of("onValueChange",
        MapBuilder.of("registrationName", "onValueChange")
    );
  }

  /**
   * Measures a fresh switch bar once, caches its size and returns it for every call, whatever
   * constraints Yoga passes.
   */
  static class CtripSwitchBarShadowNode extends LayoutShadowNode implements YogaMeasureFunction {
    private boolean mMeasured;
    private int mWidth;
    private int mHeight;

    private CtripSwitchBarShadowNode() {
      setMeasureFunction(this);
    }

    @Override
    public long measure(YogaNodeAPI node, float width, YogaMeasureMode widthMode, float height,
                        YogaMeasureMode heightMode) {
      if (!mMeasured) {

        CtripSettingSwitchBar view = new CtripSettingSwitchBar(getThemedContext());

        int unSpecificMeasure = View.MeasureSpec.makeMeasureSpec(ViewGroup.LayoutParams.WRAP_CONTENT, View.MeasureSpec.UNSPECIFIED);
        view.measure(unSpecificMeasure, unSpecificMeasure);

        mWidth = view.getMeasuredWidth();
        mHeight = view.getMeasuredHeight();
        mMeasured = true;
      }

      return YogaMeasureOutput.make(mWidth, mHeight);
    }
  }
}
