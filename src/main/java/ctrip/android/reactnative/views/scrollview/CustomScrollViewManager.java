/*
 * Exposes CustomScrollLayout to React Native as RCTCustomScroll. It builds each layout, registers
 * itself as the layout's refresh listener, and turns state, offset and loading callbacks into
 * direct events sent to JavaScript by view id. JavaScript children are routed by type: a
 * ScrollHeaderLayout becomes the header at its declared height, and a ScrollView becomes the
 * content. The child index is stored as a tag so removals can be matched. The setRefreshDone
 * command ends loading.
 */
package ctrip.android.reactnative.views.scrollview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.uimanager.events.RCTEventEmitter;

import java.util.Map;

import javax.annotation.Nullable;

public class CustomScrollViewManager extends ViewGroupManager<CustomScrollLayout> implements CustomScrollLayout.OnRefreshListener {
    private static final int SET_REFRESH_DONE = 1;

    /**
     * Context of the most recently created view; pushEvent uses it for every view this manager
     * serves.
     */
    private ThemedReactContext mReactContext;

    @Override
    public String getName() {
        return "RCTCustomScroll";
    }

    @Override
    protected CustomScrollLayout createViewInstance(ThemedReactContext reactContext) {
        mReactContext = reactContext;

        CustomScrollLayout scrollLayout = new CustomScrollLayout(reactContext);
        scrollLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        scrollLayout.setRefreshListener(this);
        return scrollLayout;
    }

    /**
     * Events are dropped until a view has been created, or when the view is null.
     */
    void pushEvent(View view, String name, WritableMap data) {
        if (mReactContext != null && null != view) {
            mReactContext.getJSModule(RCTEventEmitter.class).receiveEvent(
                    view.getId(),
                    name,
                    data);
        }
    }

    /**
     * The default of true matches CustomScrollLayout's own initial value.
     */
    @ReactProp(name = "allowRefresh", defaultBoolean = true)
    public void setAllowRefresh(CustomScrollLayout scrollLayout, boolean allow) {
        scrollLayout.setAllowRefresh(allow);
    }

    @Override
    public void onRefreshUIComplete(CustomScrollLayout view) {
        WritableMap event = new WritableNativeMap();

        // Sent when loading begins, with an empty payload.
        pushEvent(view, "onPullRefreshComplete", event);
    }

    @Override
    public void onStateChanged(CustomScrollLayout view, int state) {
        WritableMap event = new WritableNativeMap();
        // The state goes out as a string, matching the string constants from
        // getExportedViewConstants.
        event.putString("pullState", Integer.toString(state));

        pushEvent(view, "onPullRefreshStateChange", event);
    }

    @Override
    public void onHeaderOffsetChanged(CustomScrollLayout view, int offset) {
        WritableMap event = new WritableNativeMap();
        // refreshOffset is the header's visible height.
        event.putInt("refreshOffset", offset);

        pushEvent(view, "onPullRefreshOffsetChange", event);
    }

    @Nullable
    public Map<String, Integer> getCommandsMap() {
        return MapBuilder.of("setRefreshDone", SET_REFRESH_DONE);
    }

    @Override
    public void receiveCommand(CustomScrollLayout view, int commandId, @Nullable ReadableArray args) {
        switch (commandId) {
            case SET_REFRESH_DONE: {
                if (null != args) {
                    // A null first argument counts as success; a null args array does nothing.
                    boolean success = args.isNull(0) ? true : args.getBoolean(0);
                    view.setRefreshDone(success);
                }
                break;
            }
        }
    }

    @Nullable
    @Override
    public Map getExportedCustomDirectEventTypeConstants() {
        return MapBuilder.of(
                "onPullRefreshComplete",
                MapBuilder.of("registrationName", "onPullRefreshComplete"),
                "onPullRefreshStateChange",
                MapBuilder.of("registrationName", "onPullRefreshStateChange"),
                "onPullRefreshOffsetChange",
                MapBuilder.of("registrationName", "onPullRefreshOffsetChange"));
    }

    @Nullable
    @Override
    public Map getExportedViewConstants() {
        return MapBuilder.of(
                "StateRest", Integer.toString(CustomScrollLayout.PULL_STATE_REST),
                "StatePulling", Integer.toString(CustomScrollLayout.PULL_STATE_PULL),
                "StateRelease", Integer.toString(CustomScrollLayout.PULL_STATE_RELEASE),
                "StateLoading", Integer.toString(CustomScrollLayout.PULL_STATE_LOADING),
                "StateSuccess", Integer.toString(CustomScrollLayout.PULL_STATE_SUCCESS),
                "StateFail", Integer.toString(CustomScrollLayout.PULL_STATE_FAIL));
    }

    /**
     * Children of any other type are not attached. The header's layout height comes from
     * ScrollHeaderLayout, so a header height of 80 gives a fixed height of 80 instead of wrap
     * content.
     */
    @Override
    public void addView(CustomScrollLayout parent, View child, int index) {
        if (child instanceof ScrollHeaderLayout) {
            final int headerHeight = ((ScrollHeaderLayout) child).getHeaderHeight();
            parent.setHeaderView(child, index, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, headerHeight));
        } else if (child instanceof ScrollView) {
            parent.setContentView(child, index);
        }
    }

    /**
     * Matches the index against the tags saved when header and content were added; unmatched
     * indices go to the default removal.
     */
    @Override
    public void removeViewAt(CustomScrollLayout parent, int index) {
        final int headerIndexTag = parent.getHeaderIndexTag();
        final int contentIndexTag = parent.getContentIndexTag();

        if (index == headerIndexTag) {
            parent.removeHeaderLayout();
        } else if (contentIndexTag == index) {
            parent.removeContentLayout();
        } else {
            super.removeViewAt(parent, index);
        }
    }

    @Override
    public void onDropViewInstance(CustomScrollLayout view) {
        super.onDropViewInstance(view);
    }

}
