/*
 * Links the JS "Flight" plugin to a native bus service that returns flight service entries. For
 * sendFlightServices it builds a result listener and starts an asynchronous bus call for
 * flight/getServicesEntry with the current activity. The listener later turns the bus result into
 * a JS callback. Any other function name does nothing and leaves the callback uninvoked.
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

import org.json.JSONArray;

public class CRNFlightPlugin extends CRNPlugin {

    public CRNFlightPlugin() {
        if (EncodeUtil.classVerify) {
            System.out.println(ClassLoadVerifyPatch.class);
        }
    }

    @Override
    public String getPluginName() {
        return "Flight";
    }

    @Override
    public void callFunction(final String function, ReadableMap params,
            final Callback callback) {

        if (isFunctionMatch(function, "sendFlightServices")) {
            BusObject.AsyncCallResultListener listener = new BusObject.AsyncCallResultListener() {
                {
                    if (EncodeUtil.classVerify) {
                        System.out.println(ClassLoadVerifyPatch.class);
                    }
                }

                public void asyncCallResult(String strMethodKey,
                        Object... methodResultValues) {
                    try {
                        // A method key of "1" marks success, and the first result value must then
                        // be a JSONArray, which is converted to a JS array. Any other key reports
                        // a failure with message "error" and an empty string as the second
                        // argument.
                        if ("1".equals(strMethodKey)) {
                            callback.invoke(buildSuccessMap(function),
                                    ReactNativeJson
                                            .convertJsonToArray((JSONArray) methodResultValues[0]));
                        } else {
                            callback.invoke(
                                    buildFailedMap(function, "error"), "");
                        }
                    } catch (Exception e) {
                        // A bad cast, an empty result array or a conversion error lands here and
                        // is only printed, so JS gets no callback.
                        e.printStackTrace();
                    }
                }
            };
            Bus.asyncCallData(CtripBaseApplication.getInstance()
                    .getCurrentActivity(), "flight/getServicesEntry", listener);
        }
    }

}
