/*
 * Gives React Native the native modules and view managers that CRNProvider supplies for the given
 * context.
 */
package ctrip.android.reactnative.packages;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import ctrip.android.reactnative.CRNProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands CRNProvider's native modules and view managers to React Native.
 */
public class CRNBaseReactPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // The provider's collection is copied into a new ArrayList, so React Native gets a list of
        // its own whatever collection type comes back.
        return new ArrayList<>(CRNProvider.provideNativeModules(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return new ArrayList<>(CRNProvider.provideViewManagers(reactContext));
    }
}
