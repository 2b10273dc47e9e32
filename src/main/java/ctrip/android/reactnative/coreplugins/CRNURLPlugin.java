/*
 * Opens a URL for the RN side and answers later: openURL first asks CtripH5Manager to open it,
 * falls back to a system ACTION_VIEW intent, and stores the RN callback without calling it. When a
 * ToggleUrlCallbackEvent arrives on the event bus, onEvent answers the stored callback with
 * H5Global's shared callback string and then clears both. Only one pending callback is held, so a
 * second openURL replaces the first.
 */
package ctrip.android.reactnative.coreplugins;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;

import ctrip.android.basebusiness.eventbus.CtripEventBus;
import ctrip.android.reactnative.manager.CRNPluginManager;
import ctrip.android.view.h5.CtripH5Manager;
import ctrip.android.view.h5.util.H5Global;
import ctrip.crn.event.ToggleUrlCallbackEvent;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import org.greenrobot.eventbus.Subscribe;

/**
 * 就是CTRIP原生插件
 */
public class CRNURLPlugin implements CRNPlugin {

    /**
     * Pending RN callback between openURL and onEvent; null means there is nothing to answer.
     */
    private Callback urlCallback;

    @Override
    public String getPluginName() {
        // Event bus registration happens here, so onEvent receives ToggleUrlCallbackEvent only
        // after the plugin name has been requested.
        CtripEventBus.register(this);
        return "URL";
    }


    @CRNPluginMethod("openURL")
    public void openURL(final Activity activity, String functionName, ReadableMap params, Callback callback) {
        final String urlString = CRNPluginManager.checkValidString(params, "url");
        final String title = CRNPluginManager.checkValidString(params, "title");
        // Exceptions thrown while opening are only logged and are never passed to the callback.
        ThreadUtils.post(new Runnable() {
            @Override
            public void run() {
                try {
                    boolean result = CtripH5Manager.openUrl(activity, urlString, title);
                    // A false result from the H5 manager hands the URL to whatever app handles
                    // ACTION_VIEW for it.
                    if (!result) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(urlString));
                        activity.startActivity(intent);
                    }
                } catch (Exception e) {
                    LogUtil.e("error when open url", e);
                }

            }
        });
        // The callback is kept rather than invoked; onEvent answers it later.
        urlCallback = callback;
    }

    @Subscribe
    public void onEvent(ToggleUrlCallbackEvent event) {
        if (urlCallback != null) {
            WritableMap response = new WritableNativeMap();
            response.putString("data", H5Global.h5WebViewCallbackString);
            CRNPluginManager.gotoCallback(urlCallback, CRNPluginManager.buildSuccessMap("openURL"), response);
            // The shared string is reset so the next answer does not reuse this response.
            H5Global.h5WebViewCallbackString = "";
            urlCallback = null;
        }
    }

}
