// Stand-in for the React Native fork's bridge: a writable map kept in Java.
package com.facebook.react.bridge;

/**
 * Any WritableArray or WritableMap is accepted and the object itself is stored; React Native's own
 * putArray and putMap reject values that are not native ones.
 */
public class WritableNativeMap extends ReadableNativeMap implements WritableMap {
    @Override
    public void putNull(String key) {
        mValues.put(key, null);
    }

    @Override
    public void putBoolean(String key, boolean value) {
        mValues.put(key, value);
    }

    @Override
    public void putDouble(String key, double value) {
        mValues.put(key, value);
    }

    @Override
    public void putInt(String key, int value) {
        mValues.put(key, (double) value);
    }

    @Override
    public void putString(String key, String value) {
        mValues.put(key, value);
    }

    @Override
    public void putArray(String key, WritableArray value) {
        mValues.put(key, value);
    }

    @Override
    public void putMap(String key, WritableMap value) {
        mValues.put(key, value);
    }

    @Override
    public void merge(ReadableMap source) {
        ReadableMapKeySetIterator keys = source.keySetIterator();
        while (keys.hasNextKey()) {
            String key = keys.nextKey();
            mValues.put(key, Arguments.fromJava(Arguments.toJava(((ReadableNativeMap) source).mValues.get(key))));
        }
    }
}
