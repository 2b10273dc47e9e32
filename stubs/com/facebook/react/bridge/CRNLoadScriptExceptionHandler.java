// Stand-in for the React Native fork's bridge: told when a bundle cannot be loaded.
package com.facebook.react.bridge;

public interface CRNLoadScriptExceptionHandler {
    void handleLoadScriptException(Exception e);
}
