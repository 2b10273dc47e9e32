// Stand-in for the React Native fork's bridge: an interface whose calls go to JS.
package com.facebook.react.bridge;

public interface JavaScriptModule {
}
