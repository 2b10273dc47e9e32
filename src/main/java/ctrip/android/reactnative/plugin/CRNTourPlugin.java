/*
 * Forwards every call that has a non-empty function name to the "tour/call_native_data_from_crn"
 * bus endpoint, along with the params as a HashMap. The first asynchronous result value is
 * returned to JavaScript. The shape matches the schedule plugin, except that the listener here
 * guards against a null callback or an empty result.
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

public class CRNTourPlugin extends CRNPlugin {
    public CRNTourPlugin(){
        if (EncodeUtil.classVerify) {
            System.out.println(ClassLoadVerifyPatch.class);
        }
    }

    @Override
    public String getPluginName() {
        return "Tour";
    }

    @Override
    public void callFunction(String function, ReadableMap param, final Callback callback) {
        if (!StringUtil.emptyOrNull(function)) {

            BusObject.AsyncCallResultListener listener = new BusObject.AsyncCallResultListener() {
                {
                    if (EncodeUtil.classVerify) {
                        System.out.println(ClassLoadVerifyPatch.class);
                    }
                }

                @Override
                public void asyncCallResult(String eventName, Object... objects) {
                    // With no callback or no result values the answer is dropped, so JavaScript
                    // gets nothing back in those cases.
                    if(callback == null)
                        return;
                    if(objects == null || objects.length <= 0)
                        return;
                    callback.invoke(objects[0]);
                }
            };
            // The function name goes as the first extra argument and the converted params as the
            // second.
            Bus.asyncCallData(CtripBaseApplication.getInstance().getCurrentActivity(), "tour/call_native_data_from_crn", listener,
                    function, ReactNativeJson.toHashMap(param));
        }
    }
}
