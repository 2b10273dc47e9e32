// Stand-in for the React Native fork's main package. The stock modules it brings are JS-engine and
// device code that no caller here uses, so it adds none; of its views it adds the plain container
// (RCTView) and the scroll view (RCTScrollView) that pages put other views into.
package com.facebook.react.shell;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import com.facebook.react.views.scroll.ReactScrollViewManager;
import com.facebook.react.views.view.ReactViewManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MainReactPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return new ArrayList<>();
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return new ArrayList<ViewManager>(Arrays.asList(new ReactViewManager(), new ReactScrollViewManager()));
    }
}
