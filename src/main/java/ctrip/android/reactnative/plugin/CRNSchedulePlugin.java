/*
 * Forwards every call that has a non-empty function name from React Native to the
 * "schedule/call_native_data_from_crn" bus endpoint. It passes the function name and the params
 * converted to a HashMap. The bus answers asynchronously through a listener, which hands the first
 * result value back to the JavaScript callback.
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

public class CRNSchedulePlugin extends CRNPlugin {
    public CRNSchedulePlugin() {
        if (EncodeUtil.classVerify) {
            System.out.println(ClassLoadVerifyPatch.class);
        }
    }

    @Override
    public String getPluginName() {
        return "Schedule";
    }

    @Override
    public void callFunction(String function, ReadableMap param, final Callback callback) {
        // A null or empty function name is dropped silently, so the callback is never invoked for
        // it.
        if (!StringUtil.emptyOrNull(function)) {

            BusObject.AsyncCallResultListener listener = new BusObject.AsyncCallResultListener() {
                {
                    if (EncodeUtil.classVerify) {
                        System.out.println(ClassLoadVerifyPatch.class);
                    }
                }

                @Override
                public void asyncCallResult(String resultCode, Object... data) {
                    // Only the first result value reaches JavaScript; the result code and any
                    // further values are discarded.
                    callback.invoke(data[0]);
                }

            };

            Bus.asyncCallData(CtripBaseApplication.getInstance().getCurrentActivity(), "schedule/call_native_data_from_crn", listener,
                    function, ReactNativeJson.toHashMap(param));
        }
    }
}
