/*
 * Contract for native modules callable from React Native, each identified by the name that
 * getPluginName returns.
 */
package ctrip.android.reactnative.plugins;

public interface CRNPlugin {
    String getPluginName();
}
