// Stand-in for the page's JavaScript engine, which this host does not have. It keeps what native
// code hands to JS (JS module calls such as device events and UI events, callback and promise
// answers) so that a run or a test can read it, and the few choices the page's JS makes itself
// (whether it handles the back key). What the JS would call natively, the start's driver calls.
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class JSRuntime {
    /** One thing JS received: a JS module's method with its arguments as plain Java values. */
    public static class JSCall {
        public final String module;
        public final String method;
        public final List<Object> args;

        JSCall(String module, String method, List<Object> args) {
            this.module = module;
            this.method = method;
            this.args = args;
        }

        @Override
        public String toString() {
            return module + "." + method + " " + com.alibaba.fastjson.JSON.toJSONString(args);
        }
    }

    /** Called with every call JS receives, of every runtime (the start prints them). */
    public interface Observer {
        void onJSCall(JSRuntime runtime, JSCall call);
    }

    public static Observer sObserver;

    private final List<JSCall> mCalls = new ArrayList<>();
    /** Whether the page's JS has a hardwareBackPress listener that takes the back key. */
    public boolean handlesBackPress;
    /** The bundle's text and where it came from. */
    public String bundleScript;
    public String sourceURL;

    public synchronized void record(String module, String method, Object... args) {
        JSCall call = new JSCall(module, method, Arguments.toJavaList(args == null ? new Object[]{null} : args));
        mCalls.add(call);
        if (sObserver != null) {
            sObserver.onJSCall(this, call);
        }
    }

    public synchronized List<JSCall> getCalls() {
        return new ArrayList<>(mCalls);
    }

    /** The device events JS received under this name, each as its payload. */
    public synchronized List<Object> deviceEvents(String name) {
        List<Object> result = new ArrayList<>();
        for (JSCall call : mCalls) {
            if ("emit".equals(call.method) && !call.args.isEmpty() && name.equals(call.args.get(0))) {
                result.add(call.args.size() > 1 ? call.args.get(1) : null);
            }
        }
        return result;
    }

    public synchronized List<JSCall> calls(String module, String method) {
        List<JSCall> result = new ArrayList<>();
        for (JSCall call : mCalls) {
            if (call.module.equals(module) && (method == null || call.method.equals(method))) {
                result.add(call);
            }
        }
        return result;
    }

    @Override
    public String toString() {
        return Arrays.toString(mCalls.toArray());
    }
}
