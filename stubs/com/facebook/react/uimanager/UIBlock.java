// Stand-in for the React Native fork: work a native module runs on the UI thread, in order with
// the view updates, with access to the views by tag.
package com.facebook.react.uimanager;

public interface UIBlock {
    void execute(NativeViewHierarchyManager nativeViewHierarchyManager);
}
