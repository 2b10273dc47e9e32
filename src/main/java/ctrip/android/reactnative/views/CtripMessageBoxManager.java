/*
 * A React Native view manager that exposes CtripMessageBox as "CRNMessageBox". JS props set the
 * box type, the icon tint and the menu entries, and menu item clicks return to JS as
 * "onItemSelectedDone" direct events. The manager is also the click sink: it logs an action code
 * for the item's tag and pushes the event, through the stored ThemedReactContext, to the box held
 * in mCtripMessageBox. For layout, a shadow node measures a throwaway box once and reports that
 * fixed size to Yoga.
 */
package ctrip.android.reactnative.views;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.LayoutShadowNode;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.facebook.yoga.YogaMeasureFunction;
import com.facebook.yoga.YogaMeasureMode;
import com.facebook.yoga.YogaMeasureOutput;
import com.facebook.yoga.YogaNodeAPI;

import ctrip.android.view.h5.plugin.H5NavBarPlugin;
import ctrip.base.component.CtripBaseApplication;
import ctrip.base.ui.sidebar.CtripSideBar;
import ctrip.business.messagecenter.messageview.CtripMessageBox;
import ctrip.business.ubt.CtripActionLogUtil;
import ctrip.crn.proxy.utils.ReactNativeJson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CtripMessageBoxManager extends ViewGroupManager<CtripMessageBox>
    implements CtripSideBar.SideItemClickEvent {

    /**
     * Only the most recently created context and box are kept; a box's menu points mCtripMessageBox
     * at that box before its item click, so the event targets the box clicked.
     */
    private ThemedReactContext mReactContext;
    private CtripMessageBox mCtripMessageBox;

    @Override
    public String getName() {
        return "CRNMessageBox";
    }

    @Override
    public LayoutShadowNode createShadowNodeInstance() {
        return new CtripMessageBoxShadowNode();
    }

    @Override
    public Class getShadowNodeClass() {
        return CtripMessageBoxShadowNode.class;
    }

    @Override
    protected CtripMessageBox createViewInstance(ThemedReactContext reactContext) {
        // Each new view overwrites both fields.
        mReactContext = reactContext;
        mCtripMessageBox = new CtripMessageBox(reactContext);
        mCtripMessageBox.setVisibility(View.VISIBLE);
        return mCtripMessageBox;
    }

    @ReactProp(name = "boxType")
    public void setMessageBoxType(CtripMessageBox box, String type) {

        // Any value other than "normal" (case-insensitive), null included, gives the More type.
        boolean isNormal = "normal".equalsIgnoreCase(type);

        box.setBoxType(isNormal ? CtripMessageBox.MessageBoxType.Normal : CtripMessageBox.MessageBoxType.More);

    }

    @ReactProp(name = "iconColor")
    public void setBoxIconColor(CtripMessageBox box, String colorString) {
        // A null or invalid color string makes parseColor throw, which is swallowed, so the tint
        // stays unchanged.
        try {
            int color = Color.parseColor(colorString);
            box.setTinkColor(color);
        } catch (Exception e) {

        }
    }

    @ReactProp(name = "moreMenuData")
    public void setMoreMenuData(final CtripMessageBox box, ReadableMap menuMap) {
        if (menuMap == null || box == null) return;

        // The map must carry a "moreMenus" array. If it is missing or of the wrong type,
        // getJSONArray throws before anything on the box changes.
        JSONObject json = ReactNativeJson.convertMapToJson(menuMap);

        if (json != null) {
            try {
                JSONArray menuArray = json.getJSONArray("moreMenus");

                ArrayList navItemList = H5NavBarPlugin.getNavItemListFromJsonArray(menuArray, null);

                // The home-item check runs on the list before it is filtered, so its result
                // reflects the unfiltered menu. It is then applied separately through
                // showHomeItem.
                boolean checkShowHomeNavItem = H5NavBarPlugin.checkShowHomeNavItem(navItemList);

                H5NavBarPlugin.filterHomeAndMessageCenterMenu(navItemList);

                box.setVisibility(View.VISIBLE);

                // The box binds to whichever activity is current at this moment; its item clicks
                // reach JS as this box's events.
                box.initBox(CtripBaseApplication.getInstance().getCurrentActivity(), navItemList, new CtripSideBar.SideItemClickEvent() {
                    @Override
                    public void navigateTo(String tagName) {
                        mCtripMessageBox = box;
                        CtripMessageBoxManager.this.navigateTo(tagName);
                    }
                });
                box.showHomeItem(checkShowHomeNavItem);
                // refresh comes last, after the items and the home flag are set.
                box.refresh();

            } catch (JSONException ignored) {
            }
        }
    }

    /**
     * Logs an action code built from the tag, e.g. tag "home" gives "c_sidebar_item_home", then
     * sends the event to whichever box mCtripMessageBox holds at that moment.
     */
    public void navigateTo(String tagName) {
        Map<String, String> params = new HashMap<>();
        params.put("platform", "reactnative");
        CtripActionLogUtil.logCode("c_sidebar_item_" + tagName, params);

        final WritableNativeMap event = new WritableNativeMap();
        event.putString("tagName", tagName);
        pushEvent(mCtripMessageBox, "onItemSelectedDone", event);
    }

    private void pushEvent(View view, String name, WritableMap data) {
        // The event is dropped silently if no view has been created yet or no box is set.
        if (mReactContext == null || view == null) return;

        // view.getId() is the React tag that routes the event to the matching JS component.
        mReactContext.getJSModule(RCTEventEmitter.class).receiveEvent(view.getId(), name, data);
    }

    @Nullable
    @Override
    public Map getExportedCustomDirectEventTypeConstants() {
        // Registers "onItemSelectedDone" as a direct event whose JS prop has the same name.
        return MapBuilder.<String, Object>of("onItemSelectedDone",
            MapBuilder.of("registrationName", "onItemSelectedDone")
        );
    }

    /**
     * Measures once per node and caches the result, ignoring the given width, height and modes.
     * Yoga therefore always gets the box's natural size, and later prop changes never resize it.
     */
    static class CtripMessageBoxShadowNode extends LayoutShadowNode implements YogaMeasureFunction {
        private boolean mMeasured;
        private int mWidth;
        private int mHeight;

        private CtripMessageBoxShadowNode() {
            setMeasureFunction(this);
        }

        @Override
        public long measure(YogaNodeAPI node, float width, YogaMeasureMode widthMode, float height,
            YogaMeasureMode heightMode) {

            if (!mMeasured) {

                CtripMessageBox view = new CtripMessageBox(getThemedContext());

                // An UNSPECIFIED spec in both directions lets the throwaway box take its natural
                // size.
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
