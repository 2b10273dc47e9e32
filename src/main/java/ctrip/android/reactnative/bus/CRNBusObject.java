/*
 * Serves React Native bus data calls by branching on the key. Two keys open CRNBaseActivity with a
 * CRNURL extra, and one warms up the shared React instance. Another tests whether a Context hosts
 * a CRN fragment, and the last forwards a map to that fragment's JS. onBundleCreate installs the
 * FLog delegate and registers the core plugins, and the async and URL job methods do nothing.
 */
package ctrip.android.reactnative.bus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.facebook.common.logging.FLog;
import com.facebook.react.bridge.WritableNativeMap;

import ctrip.android.bus.BusObject;
import ctrip.android.reactnative.CRNBaseActivity;
import ctrip.android.reactnative.CRNBaseFragment;
import ctrip.android.reactnative.CRNProvider;
import ctrip.android.reactnative.CRNURL;
import ctrip.android.reactnative.R;
import ctrip.android.reactnative.manager.CRNInstanceManager;
import ctrip.android.reactnative.manager.CRNPluginManager;
import ctrip.android.reactnative.tools.CRNLoggingDelegate;
import ctrip.base.component.CtripBaseApplication;

/**
 * Bus机制数据型调用在该类中编写业务代码
 */

public class CRNBusObject extends BusObject {
    public CRNBusObject(String nameSpace) {
        super(nameSpace);
    }

    @Override
    public void onBundleCreate() {
        FLog.setLoggingDelegate(new CRNLoggingDelegate());

        // 注册RN插件
        CRNPluginManager.get().registCorePulgins(CRNProvider.providePlugins());
    }

    /**
     * The Boolean result is true for a completed START_CRN_ACTIVITY branch, for a
     * START_CRN_CONTAINER call that has a path, or for a found container fragment; every other key
     * yields false. START_CRN_ACTIVITY is matched case-sensitively, while the other keys ignore
     * case.
     */
    @Override
    public Object doDataJob(Context context, String key, Object... value) {
        Boolean result = false;
        if (CRNBusConstans.START_CRN_ACTIVITY.equals(key)) {
            // 以CRNURL为参数传入，自底部滑入的页面使用上推动画
            if (value[0] instanceof CRNURL) {
                CRNURL componentURL = (CRNURL) value[0];
                Intent intent = new Intent(context, CRNBaseActivity.class);
                intent.putExtra(CRNBaseActivity.INTENT_COMPONENT_NAME, componentURL);
                // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK,
                // because there is no calling task to start it in.
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
                // The slide-up animation needs an Activity whose pending transition can be
                // overridden, so other contexts get the default transition.
                if (componentURL.isSlidingFromBottom()
                        && context instanceof Activity) {
                    ((Activity) context).overridePendingTransition(
                            R.anim.common_push_up_in,
                            R.anim.common_anim_splash_out);
                }
            }
            result = true;
        } else if (CRNBusConstans.START_CRN_CONTAINER
                .equalsIgnoreCase(key)) {
            // 支持在Jump中携带Param
            String param = null;
            String path = null;
            // value[0] is the path and the optional value[1] is the init params. Non-String
            // entries count as absent, so (path, 42) opens the page with null params.
            if (value != null && value.length > 0 && value[0] instanceof String) {
                path = (String) value[0];
            }
            if (value != null && value.length > 1 && value[1] instanceof String) {
                param = (String) value[1];
            }
            // Without a path nothing is started and false is returned.
            if (path == null) {
                result = false;
            } else {
                CRNURL componentURL = new CRNURL(path);
                componentURL.initParams = param;
                Intent intent = new Intent(context, CRNBaseActivity.class);
                intent.putExtra(CRNBaseActivity.INTENT_COMPONENT_NAME, componentURL);
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
                if (componentURL.isSlidingFromBottom()
                        && context instanceof Activity) {
                    ((Activity) context).overridePendingTransition(
                            R.anim.common_push_up_in,
                            R.anim.common_anim_splash_out);
                }
                result = true;
            }
        } else if (CRNBusConstans.PREPARE_COMMON_INSTANCE.equalsIgnoreCase(key)) {
            // Uses the application context whatever the caller passed, and the result stays false.
            CRNInstanceManager.prepareReactInstanceIfNeed(CtripBaseApplication.getInstance(), false);

        } else if (CRNBusConstans.IS_REACT_NATIVE_CONTAINER
                .equalsIgnoreCase(key)) {
            CRNBaseFragment fragment = (value != null && value.length > 0
                    && value[0] instanceof Context) ? CRNBaseFragment
                    .getCRNBaseFragment((Context) value[0]) : null;
            result = fragment != null;


        } else if (CRNBusConstans.SEND_PAGE_CALLBACK_EVENT.equalsIgnoreCase(key)) {
            CRNBaseFragment fragment = (value != null && value.length > 0
                    && value[0] instanceof Context) ? CRNBaseFragment
                    .getCRNBaseFragment((Context) value[0]) : null;
            WritableNativeMap params = (value != null && value.length > 1 && value[1] instanceof WritableNativeMap) ? (WritableNativeMap) value[1] : null;
            // A value[1] that is not a WritableNativeMap becomes null params. With no fragment the
            // event is dropped; otherwise it goes to that fragment's own instance as
            // crn_inner_page_event.
            if (fragment != null) {
                CRNInstanceManager.emitDeviceEventMessage(fragment.getReactInstanceManager(), "crn_inner_page_event", params);
            }
        }
        return result;
    }

    /**
     * Async jobs never call their listener, and doURLJob returns null for every path.
     */
    @Override
    public void doAsyncDataJob(Context context, String path,
                               AsyncCallResultListener result, Object... params) {
    }

    @Override
    public Object doURLJob(Context context, String path) {
        return null;
    }

    @Override
    public void doAsyncURLJob(Context context, String path,
                              AsyncCallResultListener listener) {
    }
}
