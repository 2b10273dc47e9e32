// Stand-in for the host app's key-value storage: values live in the device's storage (one
// SharedPreferences file per domain), so they outlast the page and its instance; a value saved with
// expires > 0 (seconds) is gone once that time has passed, -1 keeps it.
package ctrip.business.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import ctrip.foundation.FoundationContextHolder;

public class CTStorage {
    public interface ResultCallback {
        void onResult(String result);
    }

    private static final CTStorage INSTANCE = new CTStorage();
    private static final String EXPIRES = "#expires";

    public static CTStorage getInstance() {
        return INSTANCE;
    }

    private SharedPreferences domain(String domain) {
        return FoundationContextHolder.context.getSharedPreferences("ctstorage_" + domain, Context.MODE_PRIVATE);
    }

    public void set(String domain, String key, String value, long expires) {
        long until = expires > 0 ? System.currentTimeMillis() + expires * 1000 : -1;
        domain(domain).edit().putString(key, value).putLong(key + EXPIRES, until).apply();
    }

    private String get(String key, String domain, String defaultValue) {
        SharedPreferences prefs = domain(domain);
        long until = prefs.getLong(key + EXPIRES, -1);
        if (until > 0 && until < System.currentTimeMillis()) {
            remove(domain, key);
        }
        return prefs.getString(key, defaultValue);
    }

    /** Reads the value and answers it later on the main thread. */
    public void getAsync(String key, String domain, String defaultValue, final ResultCallback callback) {
        final String value = get(key, domain, defaultValue);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(value);
            }
        });
    }

    public void remove(String domain, String key) {
        domain(domain).edit().remove(key).remove(key + EXPIRES).apply();
    }
}
