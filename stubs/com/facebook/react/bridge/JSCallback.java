// Stand-in for the React Native fork's bridge: the JS side of a Callback. Each answer is recorded in
// the page's JSRuntime as JS would receive it.
package com.facebook.react.bridge;

public class JSCallback implements Callback {
    private final JSRuntime mRuntime;
    private final String mName;

    public JSCallback(JSRuntime runtime, String name) {
        mRuntime = runtime;
        mName = name;
    }

    @Override
    public void invoke(Object... args) {
        mRuntime.record("Callback", mName, args);
    }

    @Override
    public void invokeEvent(String eventName, WritableNativeMap params) {
        mRuntime.record("CallbackEvent", mName, eventName, params);
    }
}
