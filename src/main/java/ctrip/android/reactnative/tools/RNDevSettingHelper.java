/*
 * Stores a developer server host under the "debug_http_host" key of the application's default
 * shared preferences, using commit so the value is written before setDevHost returns.
 */
package ctrip.android.reactnative.tools;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import ctrip.base.logical.component.CtripBaseApplication;

public class RNDevSettingHelper {

    public static void setDevHost(String host) {
        Application application = CtripBaseApplication.getInstance();

        Context context = application.getBaseContext();
        SharedPreferences sharedPreferences =  PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("debug_http_host", host);
        editor.commit();
    }
}
