/*
 * Starts a phone call for JavaScript through makeCall, which posts the work to the UI thread
 * through UiHandler and reports success afterwards.
 */
package ctrip.android.reactnative.plugin;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;

import ctrip.android.activity.task.UiHandler;
import ctrip.android.classverify.ClassLoadVerifyPatch;
import ctrip.base.core.util.CallUtil;
import ctrip.base.logical.component.CtripBaseApplication;
import ctrip.base.logical.util.ChannelManageUtil;
import ctrip.foundation.util.EncodeUtil;

public class CRNCallPlugin extends CRNPlugin {
    public CRNCallPlugin() {
        if (EncodeUtil.classVerify) {
            System.out.println(ClassLoadVerifyPatch.class);
        }
    }



    @Override
    public String getPluginName() {
        return "Call";
    }


    @Override
    public void callFunction(String methodName, ReadableMap jsonObject, Callback callback) {
        if (isFunctionMatch(methodName, "makeCall")) {
            makeCall(jsonObject, callback);
        }
    }

    private void makeCall(final ReadableMap param, final Callback callback) {
        UiHandler.post(new Runnable() {
            {
                if (EncodeUtil.classVerify) {
                    System.out.println(ClassLoadVerifyPatch.class);
                }
            }

            @Override
            public void run() {
                // With no params the call goes to the number from
                // ChannelManageUtil.getTelNumberStr, with no business code or page id.
                if (param == null) {
                    CallUtil.makeCall(CtripBaseApplication.getInstance().getCurrentActivity(), ChannelManageUtil.getTelNumberStr(), null, null);
                } else {
                    // The three JS keys feed CallUtil's number, business code and page id
                    // arguments in that order, each read through checkValidString.
                    String phoneNumber = checkValidString(param, "phoneNumber");
                    String businessCode = checkValidString(param, "businessCode");
                    String pageID = checkValidString(param, "pageId");
                    CallUtil.makeCall(CtripBaseApplication.getInstance().getCurrentActivity(), phoneNumber, businessCode, pageID);
                }
                // The success map is sent once CallUtil.makeCall returns, with no result from the
                // call itself; a null callback is skipped.
                if (callback != null) {
                    callback.invoke(buildSuccessMap("makeCall"));
                }
            }
        });
    }
}
