// Stand-in for the host app's Bus: modules register a BusObject for their name space; a key
// "namespace/job" is handed to that module. A key whose module is not registered answers null.
package ctrip.android.bus;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class Bus {
    private static final Map<String, BusObject> sObjects = new HashMap<>();

    public static synchronized void register(BusObject busObject) {
        sObjects.put(busObject.getHost().toLowerCase(), busObject);
    }

    public static synchronized void unregister(String host) {
        sObjects.remove(host.toLowerCase());
    }

    private static synchronized BusObject find(String key) {
        if (key == null) {
            return null;
        }
        int slash = key.indexOf('/');
        return sObjects.get((slash < 0 ? key : key.substring(0, slash)).toLowerCase());
    }

    public static Object callData(Context context, String key, Object... params) {
        BusObject busObject = find(key);
        return busObject == null ? null : busObject.doDataJob(context, key, params);
    }

    public static void asyncCallData(Context context, String key, BusObject.AsyncCallResultListener listener, Object... params) {
        BusObject busObject = find(key);
        if (busObject != null) {
            busObject.doAsyncDataJob(context, key, listener, params);
        } else if (listener != null) {
            listener.asyncCallResult("-1");
        }
    }
}
