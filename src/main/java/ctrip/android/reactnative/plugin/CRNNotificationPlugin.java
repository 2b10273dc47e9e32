/*
 * Turns a JS "post" call into an Android broadcast whose action is the notification name and whose
 * "notificationInfo" extra carries the info string. The JS callback is never invoked by this
 * plugin.
 */
package ctrip.android.reactnative.plugin;

import android.app.Application;
import android.content.Intent;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;

import ctrip.android.classverify.ClassLoadVerifyPatch;
import ctrip.business.controller.BusinessController;
import ctrip.crn.coreplugin.CRNPlugin;
import ctrip.crn.manager.ReactNativeJson;
import ctrip.foundation.util.EncodeUtil;

public class CRNNotificationPlugin extends CRNPlugin {

    public CRNNotificationPlugin() {
        if (EncodeUtil.classVerify) {
            System.out.println(ClassLoadVerifyPatch.class);
        }
    }

    @Override
    public String getPluginName() {
        return "Notification";
    }

    @Override
    public void callFunction(String methodName, ReadableMap params, Callback callback) {
        if (isFunctionMatch(methodName, "post")) {
            NotificationParams notificationParams = (NotificationParams) ReactNativeJson.convertToPOJO(params, NotificationParams.class);
            Intent intent = new Intent(notificationParams.notificationName);
            intent.putExtra("notificationInfo", notificationParams.notificationInfo);

            Application app = BusinessController.getApplication();
            if(app != null) {
                // setPackage limits delivery to receivers inside this app's own package. When no
                // Application is available, nothing is sent.
                intent.setPackage(app.getPackageName());
                app.sendBroadcast(intent);
            }
        }
    }

    /**
     * Holds the two values that convertToPOJO reads from the JS params: the broadcast action name
     * and the info string passed along as an extra.
     */
    public static class NotificationParams {
        public String notificationName;
        public String notificationInfo;

        public NotificationParams() {
            if (EncodeUtil.classVerify) {
                System.out.println(ClassLoadVerifyPatch.class);
            }
        }
    }
}
