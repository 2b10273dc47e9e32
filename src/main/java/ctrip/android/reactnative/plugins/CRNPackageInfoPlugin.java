/*
 * A JS plugin named "PackageInfo". Its getPackageInfo call takes one product name and looks up,
 * through PackageUtil, the offline package id in use and the one shipped with the app. It answers
 * through the JS callback with either a failure map or a success map plus the result.
 */
package ctrip.android.reactnative.plugins;

import android.app.Activity;
import android.text.TextUtils;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableNativeMap;

import ctrip.android.pkg.util.PackageUtil;
import ctrip.android.reactnative.manager.CRNPluginManager;

/**
 * The offline package ids of a product: the one in use (installed) and the one shipped with the app.
 */
public class CRNPackageInfoPlugin implements CRNPlugin {

    @Override
    public String getPluginName() {
        return "PackageInfo";
    }

    /**
     * @param param    {productName: String}
     * @param callback {productName, inUsePkgId, inAppPkgId}
     */
    @CRNPluginMethod("getPackageInfo")
    public void getPackageInfo(Activity activity, String function, ReadableMap param, Callback callback) {
        // A null param map and a missing or empty productName both lead to the same failure
        // callback below, and no lookup is made.
        String productName = param == null ? null : CRNPluginManager.checkValidString(param, "productName");
        if (TextUtils.isEmpty(productName)) {
            CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildFailedMap(function, "productName is empty"));
            return;
        }
        WritableNativeMap result = new WritableNativeMap();
        result.putString("productName", productName);
        result.putString("inUsePkgId", PackageUtil.inUsePkgIdForProduct(productName));
        result.putString("inAppPkgId", PackageUtil.inAppPkgIdForProduct(productName));
        // The success map is passed first and the data map second.
        CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildSuccessMap(function), result);
    }
}
