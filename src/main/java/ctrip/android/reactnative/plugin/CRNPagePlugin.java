/*
 * Handles the JS "Page" plugin's navigation controls. Every call is posted to the UI thread.
 * There, back finishes the current activity, and the drag-back functions toggle setDragBackEnable
 * on a CRNBaseActivity; the disableNativeBack branch is empty.
 */
package ctrip.android.reactnative.plugin;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;

import ctrip.android.activity.task.UiHandler;
import ctrip.android.classverify.ClassLoadVerifyPatch;
import ctrip.android.reactnative.CRNBaseActivity;
import ctrip.base.logical.component.CtripBaseApplication;
import ctrip.foundation.util.EncodeUtil;

/**
 * Page页面插件
 *
 */
public class CRNPagePlugin extends CRNPlugin {

    public CRNPagePlugin() {
        if (EncodeUtil.classVerify) {
            System.out.println(ClassLoadVerifyPatch.class);
        }
    }

    @Override
    public String getPluginName() {
        return "Page";
    }

    @Override
    public void callFunction(final String function, ReadableMap params,
            final Callback callback) {
        UiHandler.post(new Runnable() {
            {
                if (EncodeUtil.classVerify) {
                    System.out.println(ClassLoadVerifyPatch.class);
                }
            }

            @Override
            public void run() {
                if (isFunctionMatch(function, "back")) {
                    // Finishes whatever activity is current when the Runnable runs, which is not
                    // necessarily the one that issued the call.
                    CtripBaseApplication.getInstance().getCurrentActivity()
                            .finish();
                } else if(isFunctionMatch(function, "disableNativeBack")){
                }else if(isFunctionMatch(function, "enableNativeDragBack")){//打开native拖拽返回操作
                    // The drag-back toggles are skipped without any error when the current
                    // activity is not a CRNBaseActivity.
                    if(CtripBaseApplication.getInstance().getCurrentActivity() instanceof CRNBaseActivity){
                        ((CRNBaseActivity)CtripBaseApplication.getInstance().getCurrentActivity()).setDragBackEnable(true);
                    }
                }else if(isFunctionMatch(function, "disableNativeDragBack")){//关闭native拖拽返回操作
                    if(CtripBaseApplication.getInstance().getCurrentActivity() instanceof CRNBaseActivity){
                        ((CRNBaseActivity)CtripBaseApplication.getInstance().getCurrentActivity()).setDragBackEnable(false);
                    }
                }
                // Sits outside the if chain, so a success map is sent for every function name,
                // including unknown ones and skipped toggles.
                invokeCallback(callback, buildSuccessMap(function));
            }
        });
    }

}
