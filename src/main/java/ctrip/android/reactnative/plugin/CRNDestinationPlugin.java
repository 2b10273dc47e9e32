/*
 * Forwards every named call to the Bus under destination/putMessageId and relays the first value
 * of the asynchronous result to the JS callback.
 */
package ctrip.android.reactnative.plugin;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;

import ctrip.android.classverify.ClassLoadVerifyPatch;
import ctrip.android.reactnative.manager.ReactNativeJson;
import ctrip.base.logical.component.CtripBaseApplication;
import ctrip.business.bus.Bus;
import ctrip.business.bus.BusObject;
import ctrip.foundation.util.EncodeUtil;
import ctrip.foundation.util.StringUtil;

public class CRNDestinationPlugin extends CRNPlugin {

    public CRNDestinationPlugin() {
        if (EncodeUtil.classVerify) {
            System.out.println(ClassLoadVerifyPatch.class);
        }
    }


    @Override
    public String getPluginName() {
        return "Destination";
    }

    @Override
    public void callFunction(String methodName, final ReadableMap jsonObject, final Callback callback) {
        // A null or empty method name is ignored, and the callback is never invoked.
        if (!StringUtil.emptyOrNull(methodName)) {
            BusObject.AsyncCallResultListener resultListener = new BusObject.AsyncCallResultListener() {
                {
                    if (EncodeUtil.classVerify) {
                        System.out.println(ClassLoadVerifyPatch.class);
                    }
                }

                @Override
                public void asyncCallResult(String name, Object... resultData) {
                    // Only resultData[0] is returned; any further result values are dropped.
                    callback.invoke(resultData[0]);
                }
            };

            // The method name and the params, turned into a HashMap by ReactNativeJson.toHashMap,
            // are the two arguments of the bus call.
            Bus.asyncCallData(CtripBaseApplication.getInstance().getApplicationContext(), "destination/putMessageId", resultListener, methodName, ReactNativeJson.toHashMap(jsonObject));
        }
    }
}
