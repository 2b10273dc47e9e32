// Stand-in for the React Native fork's bridge: a JS function handed to native code.
// invokeEvent is the fork's way to send a named event through a kept callback.
package com.facebook.react.bridge;

public interface Callback {
    void invoke(Object... args);

    void invokeEvent(String eventName, WritableNativeMap params);
}
