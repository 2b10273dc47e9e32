/*
 * Handles login and user information for JS under the plugin name "User". userLogin and
 * nonMemberUserLogin answer at once with getUserInfo when the matching login already exists.
 * Otherwise userLogin saves the callback and method name, posts a member-login request through
 * Bus, and onEvent answers when a CtripLoginEvent arrives. The instance registers on the event bus
 * in its constructor, so it can receive that event. The private getUserInfo converts
 * H5UserPlugin's JSONObject into a bridge map, or returns null if the conversion throws.
 */
package ctrip.android.reactnative.plugins;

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

public class CRNUserPlugin implements CRNPlugin {

    private Callback loginCallBack = null;
    private String loginFunctionName = null;

    public CRNUserPlugin() {
        CtripEventBus.register(this);
    }

    @Override
    public String getPluginName() {
        return "User";
    }

    @CRNPluginMethod("userLogin")
    public void userLogin(Activity currentActivity, String name, ReadableMap params, Callback callback) {
        if (CtripLoginManager.isMemberLogin()) {
            if (callback != null) {
                Object[] args = new Object[2];
                args[0] = CRNPluginManager.buildSuccessMap(name);
                args[1] = getUserInfo();
                callback.invoke(args);
            }
        } else {
            // Only one pending login is kept; a second call before the login event replaces the
            // first callback and name.
            loginCallBack = callback;
            loginFunctionName = name;
            boolean isNonMemberOrder = false;
            // Defaults are tag 2 and a member order. The reads run in order, so if showNonMember
            // throws, isNonMemberOrder is never read and both defaults stay. A true showNonMember
            // gives 2, false gives 1.
            int showNonMemberTag = 2;
            try {
                showNonMemberTag = params.getBoolean("showNonMember") ? 2 : 1;
                isNonMemberOrder = params.getBoolean("isNonMemberOrder");
            } catch (Exception e) {
                LogUtil.e("get login params error", e);
            }
            final boolean isNonMemberOrderFinal = isNonMemberOrder;
            final int showNonMemberTagFinal = showNonMemberTag;
            ThreadUtils.post(new Runnable() {
                @Override
                public void run() {
                    // The login route receives the current activity, the non-member-order flag and
                    // the tag, in that order.
                    Bus.asyncCallData(null, "login/jumpToMemberLoginWithBlock", null, new Object[]{CtripBaseApplication.getInstance().getCurrentActivity(), isNonMemberOrderFinal, showNonMemberTagFinal});
                }
            });
        }
    }

    @CRNPluginMethod("getUserInfo")
    public void getUserInfo(Activity currentActivity, String name, ReadableMap params, Callback callback) {
        // Unlike the login methods, this invokes callback without a null check.
        Object[] args = new Object[2];
        args[0] = CRNPluginManager.buildSuccessMap(name);
        args[1] = getUserInfo();
        callback.invoke(args);
    }

    /**
     * 非会员登录
     */
    @CRNPluginMethod("nonMemberUserLogin")
    public void nonMemberUserLogin(Activity currentActivity, String name, ReadableMap  params, Callback callback) {
        if (CtripLoginManager.isNonMemberLogin()) {
            if (callback != null) {
                Object[] args = new Object[2];
                args[0] = CRNPluginManager.buildSuccessMap(name);
                args[1] = getUserInfo();
                callback.invoke(args);
            }
        } else {
            // This is a synchronous Bus call. The callback is answered only when the result is a
            // SenderResultModel; any other result leaves JS without an answer.
            Object result = Bus.callData(null, "login/sendNonMemberLogin", new Object[0]);
            if (result != null &&  (result instanceof SenderResultModel)) {
                WritableNativeMap info = null;
                try {
                    // The model is serialized with fastjson and parsed back so that it can become
                    // a bridge map. If that throws, info stays null and success is still reported.
                    String res = JSON.toJSONString(result);
                    if (!StringUtil.isEmpty(res)) {
                        info = ReactNativeJson.convertJsonToMap(JSON.parseObject(res));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Object[] args = new Object[2];
                args[0] = CRNPluginManager.buildSuccessMap(name);
                args[1] = info;
                callback.invoke(args);
            }
        }
    }




    /**
     * Runs on the main thread and answers the pending callback for any login event, including ones
     * not started here. Failure is sent with code 1 and "cancel login". loginCallBack is then
     * cleared, since a JS callback may be invoked only once.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CtripLoginManager.CtripLoginEvent event) {
        if (event.success) {
            if (loginCallBack != null) {
                WritableNativeMap successMap = CRNPluginManager.buildSuccessMap(loginFunctionName);
                Object[] args = new Object[2];
                args[0] = successMap;
                args[1] = getUserInfo();
                loginCallBack.invoke(args);
                loginCallBack = null;
            }
        } else if (loginCallBack != null) {
            WritableNativeMap errorMap = CRNPluginManager.buildFailedMap(1, loginFunctionName, "cancel login");
            loginCallBack.invoke(errorMap);
            loginCallBack = null;
        }
    }

    private WritableNativeMap getUserInfo() {
        JSONObject userInfoObj = H5UserPlugin.getUserInfo();
        WritableNativeMap userInfo = null;
        try{
            userInfo = ReactNativeJson.convertJsonToMap(userInfoObj);
        }catch (Exception e){
            e.printStackTrace();
        }
        return userInfo;
    }
}
