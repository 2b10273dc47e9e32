/*
 * Gives RN the login state and user info. userLogin answers at once for a logged-in member;
 * otherwise it stores the callback and function name and asks the bus to show the member login
 * page. onEvent runs on the main thread, answers that stored callback with user info on success or
 * with a failure map with code 1 otherwise, then drops it. The private getUserInfo converts
 * H5UserPlugin's JSON into a WritableNativeMap and returns null if conversion fails.
 * nonMemberUserLogin asks the bus synchronously for a non-member login and returns the resulting
 * SenderResultModel as a map.
 */
package ctrip.android.reactnative.coreplugins;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableNativeMap;

import ctrip.android.basebusiness.eventbus.CtripEventBus;
import ctrip.android.basebusiness.sotp.models.SenderResultModel;
import ctrip.android.bus.Bus;
import ctrip.android.reactnative.manager.CRNPluginManager;
import ctrip.android.view.h5.plugin.H5UserPlugin;
import ctrip.base.component.CtripBaseApplication;
import ctrip.business.login.CtripLoginManager;
import ctrip.crn.proxy.utils.ReactNativeJson;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 获取用户相关信息，包括用户信息和跳转登录等
 */
public class CRNUserPlugin implements CRNPlugin {
    /**
     * Function name and callback of the pending login request; a newer userLogin overwrites them,
     * so only the latest request gets an answer.
     */
    private String loginFunctionName = null;
    private Callback loginCallBack = null;

    public CRNUserPlugin() {
        // Registering in the constructor lets onEvent receive CtripLoginEvent for the whole life
        // of this instance.
        CtripEventBus.register(this);
    }

    @Override
    public String getPluginName() {
        return "User";
    }

    /**
     * 如果用户未登录，跳转登录页面，在登录结束后，callback把数据返回给RN页面
     * 如果用户已登录，直接callback到RN端
     *
     * @param activity
     * @param functionName
     * @param params
     * @param callback
     */
    @CRNPluginMethod("userLogin")
    public void userLogin(Activity activity, String functionName, ReadableMap params, Callback callback) {
        //已登录用户
        if (CtripLoginManager.isMemberLogin()) {
            // A null callback is tolerated here, and the login state is then only checked.
            if (callback != null) {
                WritableNativeMap map = CRNPluginManager.buildSuccessMap(functionName);
                callback.invoke(map, getUserInfo());
            }
        } else {
            //未登陆用户
            loginCallBack = callback;
            loginFunctionName = functionName;
            // showNonMember is 1 by default and becomes 2 when params has showNonMember set to
            // true, for example {showNonMember: true, isNonMemberOrder: true} gives 2 and true.
            int showNonMember = 1;
            boolean isNonMember = false;
            try {
                if (params.getBoolean("showNonMember")) {
                    showNonMember = 2;
                }
                // The inner try means a missing isNonMemberOrder leaves isNonMember false without
                // changing showNonMember.
                try {
                    isNonMember = params.getBoolean("isNonMemberOrder");
                } catch (Exception e) {
                    LogUtil.e("get login params error", e);
                }
            } catch (Exception e) {
                // 读取 showNonMember 失败时按 2 处理，且不再读取 isNonMemberOrder
                showNonMember = 2;
                LogUtil.e("get login params error", e);
            }
            // The values are copied into final locals so the anonymous Runnable can capture them.
            final int showNonMemberTag = showNonMember;
            final boolean isNonMemberOrder = isNonMember;
            ThreadUtils.post(new Runnable() {
                @Override
                public void run() {
                    // At run time the application's current activity is used, not the activity
                    // passed to userLogin.
                    Activity currentActivity = CtripBaseApplication.getInstance().getCurrentActivity();
                    // The login outcome does not come back through this call; it arrives as a
                    // CtripLoginEvent handled in onEvent.
                    Bus.asyncCallData(null, "login/jumpToMemberLoginWithBlock", null, currentActivity, isNonMemberOrder, showNonMemberTag);
                }
            });
        }

    }

    @CRNPluginMethod("getUserInfo")
    public void getUserInfo(Activity activity, String functionName, ReadableMap params, Callback callback) {
        WritableNativeMap map = CRNPluginManager.buildSuccessMap(functionName);
        // Answers immediately with a success map, even when the user-info map is null.
        callback.invoke(map, getUserInfo());
    }

    /**
     * ThreadMode.MAIN makes the stored callback always run on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CtripLoginManager.CtripLoginEvent event){
        //用户登录成功之后，回调数据
        if (event.success) {
            // loginCallBack is dropped once answered, since an RN callback may be invoked only once.
            if (loginCallBack != null) {
                WritableNativeMap map = CRNPluginManager.buildSuccessMap(loginFunctionName);
                loginCallBack.invoke(map, getUserInfo());
                loginCallBack = null;
            }
        } else {
            if (loginCallBack != null) {
                // Every unsuccessful event is reported as code 1 with "cancel login".
                WritableNativeMap map = CRNPluginManager.buildFailedMap(1, loginFunctionName, "cancel login");
                loginCallBack.invoke(map);
                loginCallBack = null;
            }
        }
    }

    /**
     * 将当前用户信息转换为 RN 可用的 Map，转换失败时返回 null
     *
     * @return
     */
    private WritableNativeMap getUserInfo() {
        // The JSON from H5UserPlugin is converted, and any conversion exception leaves the result
        // null.
        JSONObject userInfo = H5UserPlugin.getUserInfo();
        WritableNativeMap result = null;
        try {
            result = ReactNativeJson.convertJsonToMap(userInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @CRNPluginMethod("nonMemberUserLogin")
    public void nonMemberUserLogin(Activity activity, String functionName, ReadableMap params, Callback callback) {
        if (CtripLoginManager.isNonMemberLogin()) {
            //已登录用户
            if (callback != null) {
                WritableNativeMap map = CRNPluginManager.buildSuccessMap(functionName);
                callback.invoke(map, getUserInfo());
            }
        } else {
            // The bus call runs synchronously with no arguments; if the result is not a
            // SenderResultModel, no answer is sent.
            Object result = Bus.callData(null, "login/sendNonMemberLogin", new Object[0]);
            if (result != null && (result instanceof SenderResultModel)) {
                SenderResultModel model = (SenderResultModel) result;
                WritableNativeMap map = null;
                try {
                    // The model goes through a fastjson string and back into a fastjson JSONObject
                    // before conversion; an empty string or an exception leaves map null, and that
                    // is still reported as success.
                    String jsonBody = JSON.toJSONString(model);
                    if (!StringUtil.isEmpty(jsonBody)) {
                        com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(jsonBody);
                        map = ReactNativeJson.convertJsonToMap(jsonObject);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                callback.invoke(CRNPluginManager.buildSuccessMap(functionName), map);
            }
        }
    }
}
