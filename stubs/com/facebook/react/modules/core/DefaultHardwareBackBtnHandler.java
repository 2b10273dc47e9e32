// Stand-in for the React Native fork: the host's back handling when JS does not take the key.
package com.facebook.react.modules.core;

public interface DefaultHardwareBackBtnHandler {
    void invokeDefaultOnBackPressed();
}
