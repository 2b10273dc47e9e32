// Stand-in for the React Native fork's bridge (com.facebook.react.bridge): the type of a bridge value.
package com.facebook.react.bridge;

public enum ReadableType {
    Null, Boolean, Number, String, Map, Array
}
