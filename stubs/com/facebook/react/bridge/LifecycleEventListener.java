// Stand-in for the React Native fork's bridge: host lifecycle callbacks for modules.
package com.facebook.react.bridge;

public interface LifecycleEventListener {
    void onHostResume();

    void onHostPause();

    void onHostDestroy();
}
