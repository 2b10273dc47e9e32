package ctrip.android.reactnative.plugin;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableNativeMap;

import ctrip.base.logical.component.CtripBaseApplication;
import ctrip.business.bus.Bus;
import ctrip.business.bus.BusObject;

public class CRNQRCodePlugin extends CRNPlugin {

    @Override
    public String getPluginName() {
        return "QRCode";
    }

    @Override
    public void callFunction(String functionName, ReadableMap parameters, final Callback callback) {
        if (isFunctionMatch(functionName, "scanQRCode")) {
            // A non-null resultCode is taken as an error. It is sent as errorDesc in a failed map with
            // status -1.
            BusObject.AsyncCallResultListener asyncCallResultListener = new BusObject.AsyncCallResultListener() {
                @Override
                public void asyncCallResult(String resultCode, Object... data) {
                    WritableNativeMap map = new WritableNativeMap();
                    if (resultCode != null) {
                        invokeCallback(callback, buildFailedMap("scanQRCode", resultCode));
                    } else {
                        // The success map holds keyWords only when a first result exists,
                        // otherwise it is sent empty. data[0] is cast to String.
                        if (data != null && data[0] != null) {
                            map.putString("keyWords", (String) data[0]);
                        }
                        invokeCallback(callback, buildSuccessMap("scanQRCode"), map);
                    }
                }
            };
            Bus.asyncCallData(CtripBaseApplication.getInstance().getCurrentActivity(), "qrcode/scanQRCode", asyncCallResultListener);
        }
    }
}
