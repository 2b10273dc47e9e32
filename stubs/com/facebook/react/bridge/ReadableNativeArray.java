// Stand-in for the React Native fork's bridge: an array value kept in a Java ArrayList.
package com.facebook.react.bridge;

import java.util.ArrayList;

public class ReadableNativeArray implements ReadableArray {
    /**
     * Values live only in this Java list, whereas React Native keeps them in native memory behind
     * HybridData.
     */
    protected final ArrayList<Object> mValues = new ArrayList<>();

    @Override
    public int size() {
        return mValues.size();
    }

    @Override
    public boolean isNull(int index) {
        return mValues.get(index) == null;
    }

    @Override
    public boolean getBoolean(int index) {
        return (Boolean) mValues.get(index);
    }

    @Override
    public double getDouble(int index) {
        return ((Number) mValues.get(index)).doubleValue();
    }

    @Override
    public int getInt(int index) {
        return ((Number) mValues.get(index)).intValue();
    }

    @Override
    public String getString(int index) {
        return (String) mValues.get(index);
    }

    @Override
    public ReadableArray getArray(int index) {
        return (ReadableArray) mValues.get(index);
    }

    @Override
    public ReadableMap getMap(int index) {
        return (ReadableMap) mValues.get(index);
    }

    @Override
    public ReadableType getType(int index) {
        return Arguments.typeOf(mValues.get(index));
    }

    @Override
    public ArrayList<Object> toArrayList() {
        ArrayList<Object> result = new ArrayList<>();
        for (Object value : mValues) {
            result.add(Arguments.toJava(value));
        }
        return result;
    }

    @Override
    public String toString() {
        return Arguments.toJsonString(this);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ReadableNativeArray && ((ReadableNativeArray) o).mValues.equals(mValues);
    }

    @Override
    public int hashCode() {
        return mValues.hashCode();
    }
}
