// Stand-in for the React Native fork: the host's lifecycle state as React Native sees it.
package com.facebook.react.common;

public enum LifecycleState {
    BEFORE_CREATE, BEFORE_RESUME, RESUMED
}
