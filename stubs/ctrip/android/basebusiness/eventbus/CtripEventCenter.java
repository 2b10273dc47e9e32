// Stand-in for the host app's event center shared by native, H5 and RN pages: listeners register
// per owner and event name; sendMessage hands the event's data (an empty object when there is
// none) to every listener of that name.
package ctrip.android.basebusiness.eventbus;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class CtripEventCenter {
    public interface OnInvokeResponseCallback {
        void invokeResponseCallback(String eventName, JSONObject response);
    }

    private static final CtripEventCenter INSTANCE = new CtripEventCenter();
    private final Map<String, Map<Object, OnInvokeResponseCallback>> mListeners = new HashMap<>();

    public static CtripEventCenter getInstance() {
        return INSTANCE;
    }

    public synchronized void register(Object owner, String eventName, OnInvokeResponseCallback callback) {
        Map<Object, OnInvokeResponseCallback> listeners = mListeners.get(eventName);
        if (listeners == null) {
            listeners = new LinkedHashMap<>();
            mListeners.put(eventName, listeners);
        }
        listeners.put(owner, callback);
    }

    public synchronized void unregister(Object owner, String eventName) {
        Map<Object, OnInvokeResponseCallback> listeners = mListeners.get(eventName);
        if (listeners != null) {
            listeners.remove(owner);
        }
    }

    public void sendMessage(String eventName, JSONObject data) {
        ArrayList<OnInvokeResponseCallback> callbacks;
        synchronized (this) {
            Map<Object, OnInvokeResponseCallback> listeners = mListeners.get(eventName);
            callbacks = listeners == null ? new ArrayList<OnInvokeResponseCallback>() : new ArrayList<>(listeners.values());
        }
        for (OnInvokeResponseCallback callback : callbacks) {
            callback.invokeResponseCallback(eventName, data != null ? data : new JSONObject());
        }
    }
}
