/*
 * Opens URLs for JS under the plugin name "URL" and relays a web-view result back. openURL first
 * tries CtripH5Manager, then falls back to an ACTION_VIEW intent, and stores the callback. The
 * stored callback is answered once, when a ToggleUrlCallbackEvent arrives on the event bus, with
 * the text held in H5Global.h5WebViewCallbackString. Bus registration happens in getPluginName, so
 * events reach this instance only after that call.
 */
package ctrip.android.reactnative.plugins;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;

import ctrip.android.basebusiness.eventbus.CtripEventBus;
import ctrip.android.reactnative.events.ToggleUrlCallbackEvent;
import ctrip.android.reactnative.manager.CRNPluginManager;
import ctrip.android.view.h5.CtripH5Manager;
import ctrip.android.view.h5.util.H5Global;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import org.greenrobot.eventbus.Subscribe;

public class CRNURLPlugin implements CRNPlugin {

    private Callback urlCallback;
    @Override
    public String getPluginName() {
        CtripEventBus.register(this);
        return "URL";
    }

    @CRNPluginMethod("openURL")
    public void openURL(final Activity activity, String name, ReadableMap params, Callback callback) {
        final String urlString = CRNPluginManager.checkValidString(params, "url");
        String title = CRNPluginManager.checkValidString(params, "title");
        // The open is posted instead of run inline. Failures, such as no activity that can handle
        // the intent, are only logged and do not touch the callback.
        ThreadUtils.post(new Runnable() {
            @Override
            public void run() {
                try {
                    boolean h5Opened = CtripH5Manager.openUrl(activity, urlString, title);
                    if (h5Opened) return;
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(urlString));
                    activity.startActivity(intent);
                } catch (Exception e) {
                    LogUtil.e("error when open url", e);
                }
            }
        });
        // The callback is stored whether or not the open succeeds, and it replaces any callback
        // still waiting.
        this.urlCallback = callback;
    }

    @CRNPluginMethod("openURLWithDefaultBrowser")
    public void openURLWithDefaultBrowser(final Activity activity, String name, ReadableMap params, final Callback callback) {
        final String urlString = CRNPluginManager.checkValidString(params, "url");
        // An empty or missing url does nothing, and this method never invokes its callback.
        if (!TextUtils.isEmpty(urlString)) {
            UiThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(urlString)));
                }
            });
        }
    }

    @Subscribe
    public void onEvent(ToggleUrlCallbackEvent event) {
        if(urlCallback != null) {
            WritableMap response = new WritableNativeMap();
            response.putString("data", H5Global.h5WebViewCallbackString);
            CRNPluginManager.gotoCallback(urlCallback, CRNPluginManager.buildSuccessMap("openURL"), response);
            // Resetting the shared string and clearing the callback means a later event with no
            // new openURL is ignored and an old result is not sent twice.
            H5Global.h5WebViewCallbackString = "";
            urlCallback = null;
        }
    }
}
