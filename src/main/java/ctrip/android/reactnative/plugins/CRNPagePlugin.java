/*
 * Handles page navigation from React Native: closing the current activity, switching drag-back on
 * CRN activities, popping back to a named page, opening the home URL and registering a page name.
 * Every method posts its work through ThreadUtils.post instead of running it inline, and most
 * answer the callback with a success map after the work. registerPage tags the activity with a
 * name through ActivityStack and records the function with CtripPageManager. popToPage passes a
 * name to ActivityStack.goBack and then to CtripPageManager.popPageWithCallback.
 */
package ctrip.android.reactnative.plugins;

import android.app.Activity;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;

import ctrip.android.basebusiness.activity.ActivityStack;
import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.reactnative.manager.CRNPluginManager;
import ctrip.android.view.h5.CtripH5Manager;
import ctrip.business.page.CtripPageManager;
import ctrip.android.reactnative.CRNBaseActivity;
import ctrip.crn.proxy.utils.ReactNativeJson;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CRNPagePlugin implements CRNPlugin {
    @Override
    public String getPluginName() {
        return "Page";
    }

    @CRNPluginMethod("back")
    public void back(final Activity activity, final String function, final ReadableMap param, final Callback callback) {
        ThreadUtils.post(new Runnable() {
            @Override
            public void run() {
                // The callback is sent after finish is requested, and finish only schedules the
                // close, so the bridge call is still answered.
                activity.finish();
                CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildSuccessMap(function));
            }
        });
    }

    @CRNPluginMethod("disableNativeBack")
    public void disableNativeBack(final Activity activity, final String function, final ReadableMap param, final Callback callback) {
        ThreadUtils.post(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    @CRNPluginMethod("enableNativeDragBack")
    public void enableNativeDragBack(final Activity activity, final String function, final ReadableMap param, final Callback callback) {
        ThreadUtils.post(new Runnable() {
            @Override
            public void run() {
                // Only CRNBaseActivity supports drag-back; other activities are left as they are,
                // but the call still reports success.
                if (activity instanceof CRNBaseActivity) {
                    ((CRNBaseActivity) activity).setDragBackEnable(true);
                }
                CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildSuccessMap(function));
            }
        });
    }

    @CRNPluginMethod("disableNativeDragBack")
    public void disableNativeDragBack(final Activity activity, final String function, final ReadableMap param, final Callback callback) {
        ThreadUtils.post(new Runnable() {
            @Override
            public void run() {
                // Same check as enableNativeDragBack, this time switching drag-back off.
                if (activity instanceof CRNBaseActivity) {
                    ((CRNBaseActivity) activity).setDragBackEnable(false);
                }
                CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildSuccessMap(function));
            }
        });
    }

    @CRNPluginMethod("popToPage")
    public void popToPage(final Activity activity, final String function, final ReadableMap param, final Callback callback) {
        ThreadUtils.post(new Runnable() {
            @Override
            public void run() {
                // Activities that are not CRNBaseActivity skip the pop but still get the success
                // callback at the end.
                if (activity instanceof CRNBaseActivity) {
                    JSONObject obj = ReactNativeJson.convertMapToJson(param);
                    if (obj != null) {
                        String activityId = null;
                        JSONObject info = null;
                        try {
                            // Both keys are read in one try block. A missing name leaves the id
                            // null, while a missing or non-object info keeps the name and leaves
                            // info null; the pop still runs with whatever was read.
                            activityId = obj.getString("name");
                            info = obj.getJSONObject("info");
                        }catch (JSONException | ClassCastException e){
                            e.printStackTrace();
                        }
                        // goBack gives the target activity for the id, and the page manager is
                        // asked to pop and deliver info only when a target is found.
                        CtripBaseActivity target = ActivityStack.goBack(activity, activityId);
                        if (target != null) {
                            CtripPageManager.instance().popPageWithCallback(target, activityId, info);
                        }
                    }
                }
                CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildSuccessMap(function));
            }
        });
    }

    @CRNPluginMethod("goHome")
    public void goHome(final Activity activity, final String function, final ReadableMap param, final Callback callback) {
        ThreadUtils.post(new Runnable() {
            @Override
            public void run() {
                // Home is reached by routing a fixed URL through CtripH5Manager, not by starting
                // an activity directly.
                CtripH5Manager.openUrl(activity, "ctrip://wireless", null);
                CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildSuccessMap(function));
            }
        });
    }

    @CRNPluginMethod("registerPage")
    public void registerPage(final Activity activity, final String function, final ReadableMap param, final Callback callback) {
        ThreadUtils.post(new Runnable() {
            @Override
            public void run() {
                if (activity instanceof CRNBaseActivity) {
                    JSONObject obj = ReactNativeJson.convertMapToJson(param);
                    if (obj != null) {
                        String pageName = null;
                        try{
                            // If name is missing, the page name stays null and is still passed on
                            // to both registrations below.
                            pageName = obj.getString("name");
                        }catch (JSONException | ClassCastException e) {
                            e.printStackTrace();
                        }
                        ActivityStack.setActivityID(activity, pageName);
                        // The calling function name is stored against the page name; this method
                        // never answers the callback.
                        CtripPageManager.instance().addCRNPageCallback(pageName, function);
                    }
                }
            }
        });
    }
}
