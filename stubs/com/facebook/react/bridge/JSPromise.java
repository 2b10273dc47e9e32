// Stand-in for the React Native fork's bridge: the JS side of a Promise; resolve and reject are
// recorded in the page's JSRuntime as JS would receive them.
package com.facebook.react.bridge;

public class JSPromise implements Promise {
    private final JSRuntime mRuntime;
    private final String mName;

    public JSPromise(JSRuntime runtime, String name) {
        mRuntime = runtime;
        mName = name;
    }

    @Override
    public void resolve(Object value) {
        mRuntime.record("Promise", mName + ".resolve", value);
    }

    @Override
    public void reject(String code, String message) {
        mRuntime.record("Promise", mName + ".reject", code, message);
    }

    @Override
    public void reject(String code, Throwable e) {
        reject(code, e.getMessage());
    }

    @Override
    public void reject(String code, String message, Throwable e) {
        reject(code, message);
    }

    @Override
    public void reject(Throwable reason) {
        reject("EUNSPECIFIED", reason.getMessage());
    }

    @Override
    public void reject(String message) {
        reject("EUNSPECIFIED", message);
    }
}
