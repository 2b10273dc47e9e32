// Stand-in for the React Native fork's bridge: a JS promise handed to native code.
package com.facebook.react.bridge;

public interface Promise {
    void resolve(Object value);

    void reject(String code, String message);

    void reject(String code, Throwable e);

    void reject(String code, String message, Throwable e);

    void reject(Throwable reason);

    /** The older form: the message only. */
    void reject(String message);
}
