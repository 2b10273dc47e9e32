/*
 * Bridge plugin named "User" that answers two JS calls, userLogin and getUserInfo. getUserInfo
 * replies at once with a success map and the user info converted from the H5 plugin's JSON.
 * userLogin replies the same way when the user is already logged in. Otherwise it stores the
 * callback and function name and asks the bus, on the UI thread, to open the member login page.
 * The result comes back through onEvent, which the constructor's event-bus registration enables,
 * and onCatalystInstanceDestroy clears the stored state.
 */
package ctrip.android.reactnative.plugin;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableNativeMap;

import ctrip.android.activity.manager.CtripLoginManager;
import ctrip.android.activity.task.UiHandler;
import ctrip.android.classverify.ClassLoadVerifyPatch;
import ctrip.android.reactnative.manager.ReactNativeJson;
import ctrip.android.view.h5.plugin.H5UserPlugin;
import ctrip.base.core.eventbus.CtripEventBus;
import ctrip.base.logical.component.CtripBaseApplication;
import ctrip.business.bus.Bus;
import ctrip.foundation.util.EncodeUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class CRNUserPlugin extends CRNPlugin {

    private Callback loginCallBack = null;
    private String loginFunctionName = null;

    public CRNUserPlugin() {
        CtripEventBus.register(this);
        if (EncodeUtil.classVerify) {
            System.out.println(ClassLoadVerifyPatch.class);
        }
    }

    @Override
    public String getPluginName() {
        return "User";
    }

    @Override
    public void callFunction(String functionName, ReadableMap paramsMap,Callback callback) {
        // Function names matching neither branch get no reply, so their callback is never invoked.
        if (isFunctionMatch(functionName, "userLogin")) {
            userLogin(functionName,callback);
        } else if (isFunctionMatch(functionName, "getUserInfo")) {
            callback.invoke(buildSuccessMap(functionName), getUserInfo());
        }
    }

    private void userLogin(final String functionName,final Callback callback) {
        // A false isLoginOut means a user is logged in, so no login page is needed.
        if (!CtripLoginManager.isLoginOut()) {
            if (callback != null) {
                callback.invoke(buildSuccessMap(functionName), getUserInfo());
            }
        } else {
            // Only one pending login is kept; a second call before the event arrives overwrites
            // the stored callback and name.
            loginCallBack = callback;
            loginFunctionName = functionName;
            UiHandler.post(new Runnable() {
                {
                    if (EncodeUtil.classVerify) {
                        System.out.println(ClassLoadVerifyPatch.class);
                    }
                }

                @Override
                public void run() {
                    // Posted to the UI handler so the login page is opened on the main thread,
                    // with whatever activity is current when the runnable runs.
                    Bus.asyncCallData(null, "login/jumpToMemberLoginWithBlock",null, CtripBaseApplication.getInstance().getCurrentActivity(), false, 2);
                }
            });
        }
    }

    /**
     * Delivered on the main thread; any login event, including one not started here, goes to the
     * stored callback, which is then dropped, since a JS callback may be invoked only once.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CtripLoginManager.CtripLoginEvent event) {
        if (event.success) {
            if (loginCallBack != null) {
                WritableNativeMap resultMap = buildSuccessMap(loginFunctionName);
                loginCallBack.invoke(resultMap,getUserInfo());
                loginCallBack = null;
            }
        } else {
            if (loginCallBack != null) {
                // Failure replies carry code 1 and "cancel login" and pass no user info.
                WritableNativeMap resultMap = buildFailedMap(1, loginFunctionName,"cancel login");
                loginCallBack.invoke(resultMap);
                loginCallBack = null;
            }
        }
    }

    private WritableNativeMap getUserInfo() {
        JSONObject userInfo = H5UserPlugin.getUserInfo();
        WritableNativeMap userInfoMap = null;
        // Conversion errors are swallowed, so this returns null and callers hand null user info to
        // JS.
        try {
            userInfoMap = ReactNativeJson.convertJsonToMap(userInfo);
        }catch (Exception e){
        }
        return userInfoMap;
    }

    @Override
    public void onCatalystInstanceDestroy() {
        super.onCatalystInstanceDestroy();
        // Clearing here means a login event arriving after bridge teardown finds no callback to
        // invoke.
        loginCallBack = null;
        loginFunctionName = null;
    }
}
