/*
 * Opens a URL from React Native and holds its callback until a ToggleUrlCallbackEvent arrives on
 * the event bus. callFunction posts the open to the UI handler and then stores the callback.
 * onEvent answers that stored callback once with the string left in
 * H5Global.h5WebViewCallbackString, then clears both the callback and the string.
 */
package ctrip.android.reactnative.plugin;

import android.content.Intent;
import android.net.Uri;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;

import ctrip.android.activity.manager.CtripH5Manager;
import ctrip.android.activity.task.UiHandler;
import ctrip.android.classverify.ClassLoadVerifyPatch;
import ctrip.android.view.h5.util.H5Global;
import ctrip.base.core.eventbus.CtripEventBus;
import ctrip.base.logical.component.CtripBaseApplication;
import ctrip.foundation.util.EncodeUtil;

import org.greenrobot.eventbus.Subscribe;

public class CRNURLPlugin extends CRNPlugin {
    /**
     * Holds a single pending callback; a second openURL before the event replaces the first, which
     * is then never called.
     */
    private Callback urlCallback;

    public CRNURLPlugin() {
        if (EncodeUtil.classVerify) {
            System.out.println(ClassLoadVerifyPatch.class);
        }
    }

    @Override
    public String getPluginName() {
        // Registration happens here rather than in the constructor, so onEvent receives events
        // only after the plugin name has been requested.
        CtripEventBus.register(this);
        return "URL";
    }

    @Override
    public void callFunction(String function, ReadableMap param, Callback callback) {
        if (isFunctionMatch(function, "openURL")) {
            final String urlString = checkValidString(param, "url");
            final String title = checkValidString(param, "title");
            UiHandler.post(new Runnable() {
                {
                    if (EncodeUtil.classVerify) {
                        System.out.println(ClassLoadVerifyPatch.class);
                    }
                }

                @Override
                public void run() {
                    boolean result = CtripH5Manager.openUrl(CtripBaseApplication.getInstance(), urlString, title);
                    // When the H5 manager can't open the URL, it is handed to the system through
                    // an ACTION_VIEW intent started from the current activity.
                    if (!result) {
                        Intent intent = new Intent("android.intent.action.VIEW");
                        Uri uri = Uri.parse(urlString);
                        intent.setData(uri);
                        CtripBaseApplication.getInstance().getCurrentActivity().startActivity(intent);
                    }
                }
            });
            urlCallback = callback;
        }
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onEvent(ToggleUrlCallbackEvent event) {
        // The null check makes the event a no-op when no openURL is pending, and clearing
        // afterwards lets each callback fire at most once.
        if (urlCallback != null) {
            invokeCallback(urlCallback, buildSuccessMap("openURL"), H5Global.h5WebViewCallbackString);
            // Resetting the shared string keeps a later reply from repeating this one.
            H5Global.h5WebViewCallbackString = "";
            urlCallback = null;
        }
    }

    public static class ToggleUrlCallbackEvent {
        public ToggleUrlCallbackEvent() {
            if (EncodeUtil.classVerify) {
                System.out.println(ClassLoadVerifyPatch.class);
            }
        }
    }
}
