/*
 * Exposes device facts to JavaScript as constants of the module named "Device". These are brand,
 * model, manufacturer, OS level, tablet and root flags, phone identifiers, screen size and status
 * bar height. getConstants gathers them from the platform Build fields and utility classes into
 * one map.
 */
package ctrip.android.reactnative.packages;

import android.util.DisplayMetrics;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

import ctrip.business.util.DeviceInfoUtil;
import ctrip.foundation.util.DeviceUtil;

import java.util.HashMap;
import java.util.Map;

public class CRNDeviceEnv extends ReactContextBaseJavaModule {

    public CRNDeviceEnv(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "Device";
    }

    @Override
    public Map<String, Object> getConstants() {
        Map<String, Object> map = new HashMap<>();
        // deviceType joins the Build brand and the device model with an underscore.
        map.put("deviceType", android.os.Build.BRAND + "_" + DeviceInfoUtil.getDeviceModel());
        map.put("deviceBrand", DeviceInfoUtil.getDeviceBrand());
        map.put("deviceManufacturer", android.os.Build.MANUFACTURER);
        // e.g. "Android_30" on API level 30.
        map.put("osVersion", "Android" + "_" + android.os.Build.VERSION.SDK_INT);
        map.put("isPad", DeviceInfoUtil.isTablet());
        DisplayMetrics metrics = null;
        metrics = getReactApplicationContext().getResources().getDisplayMetrics();
        int metricWidth = metrics.widthPixels;
        int metricHeight = metrics.heightPixels;
        // Screen size is given in physical pixels, unlike statusHeight below.
        map.put("screenWidth", metricWidth);
        map.put("screenHeight", metricHeight);
        map.put("isJailBreak", DeviceInfoUtil.isRoot());
        map.put("imei", DeviceInfoUtil.getTelePhoneIMEI());
        map.put("imsi", DeviceInfoUtil.getTelePhoneIMSI());
        map.put("deviceInfo", DeviceInfoUtil.getDeviceInfoMap());

        int statusBarHeight = DeviceUtil.getStatusBarHeight(getReactApplicationContext());
        float deviceDensity = metrics.density;

        // 注意，这里需要px转dp
        if (statusBarHeight > 0 && deviceDensity > 0) {
            // e.g. 72 px at density 3.0 gives 24 dp. The integer cast drops any fraction, and a
            // zero height or density leaves the raw value.
            statusBarHeight = (int) (statusBarHeight / deviceDensity);
        }

        map.put("statusHeight", statusBarHeight);
        return map;
    }
}
