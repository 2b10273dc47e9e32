/*
 * Lets JavaScript post an Android broadcast under plugin "Notification". notificationName becomes
 * the intent action, and notificationInfo travels as a string extra.
 */
package ctrip.android.reactnative.plugins;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;

import ctrip.crn.proxy.utils.ReactNativeJson;
import ctrip.foundation.FoundationContextHolder;

public class CRNNotificationPlugin implements CRNPlugin {
    public static class NotificationParams {
        public String notificationInfo;
        public String notificationName;
    }

    @CRNPluginMethod("post")
    public void post(final Activity activity, String name, ReadableMap data, final Callback callback){
        NotificationParams params = ReactNativeJson.convertToPOJO(data, NotificationParams.class);
        Intent intent = new Intent(params.notificationName);
        intent.putExtra("notificationInfo", params.notificationInfo);
        Context context = FoundationContextHolder.context;
        if (context != null) {
            // setPackage limits delivery to receivers in this app's own package. If no context is
            // held, nothing is sent, and no callback is invoked in either case.
            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent);
        }
    }


    @Override
    public String getPluginName() {
        return "Notification";
    }

}
