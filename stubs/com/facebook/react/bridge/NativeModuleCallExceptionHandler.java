// Stand-in for the React Native fork's bridge: receives exceptions of the bridge and of modules.
package com.facebook.react.bridge;

public interface NativeModuleCallExceptionHandler {
    void handleException(Exception e);
}
