// Stand-in for the React Native fork's bridge: a map value kept in a Java LinkedHashMap.
// Numbers are stored as Double, nested maps and arrays as bridge values, as JS hands them over.
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class ReadableNativeMap implements ReadableMap {
    protected final LinkedHashMap<String, Object> mValues = new LinkedHashMap<>();

    @Override
    public boolean hasKey(String name) {
        return mValues.containsKey(name);
    }

    @Override
    public boolean isNull(String name) {
        // A missing key counts as null here, whereas React Native's isNull throws
        // NoSuchKeyException for it.
        return mValues.get(name) == null;
    }

    private Object value(String name) {
        if (!mValues.containsKey(name)) {
            throw new NoSuchKeyException(name);
        }
        return mValues.get(name);
    }

    private <T> T typed(String name, Class<T> type) {
        Object value = value(name);
        if (!type.isInstance(value)) {
            throw new UnexpectedNativeTypeException("Value for " + name + " cannot be cast from "
                    + (value == null ? "Null" : value.getClass().getSimpleName()) + " to " + type.getSimpleName());
        }
        return type.cast(value);
    }

    @Override
    public boolean getBoolean(String name) {
        return typed(name, Boolean.class);
    }

    @Override
    public double getDouble(String name) {
        return typed(name, Number.class).doubleValue();
    }

    @Override
    public int getInt(String name) {
        return typed(name, Number.class).intValue();
    }

    @Override
    public String getString(String name) {
        Object value = value(name);
        return value == null ? null : typed(name, String.class);
    }

    @Override
    public ReadableArray getArray(String name) {
        Object value = value(name);
        return value == null ? null : typed(name, ReadableArray.class);
    }

    @Override
    public ReadableMap getMap(String name) {
        Object value = value(name);
        return value == null ? null : typed(name, ReadableMap.class);
    }

    @Override
    public ReadableType getType(String name) {
        return Arguments.typeOf(value(name));
    }

    @Override
    public ReadableMapKeySetIterator keySetIterator() {
        final Iterator<String> keys = new ArrayList<>(mValues.keySet()).iterator();
        return new ReadableMapKeySetIterator() {
            @Override
            public boolean hasNextKey() {
                return keys.hasNext();
            }

            @Override
            public String nextKey() {
                return keys.next();
            }
        };
    }

    @Override
    public HashMap<String, Object> toHashMap() {
        HashMap<String, Object> result = new HashMap<>();
        for (Map.Entry<String, Object> entry : mValues.entrySet()) {
            result.put(entry.getKey(), Arguments.toJava(entry.getValue()));
        }
        return result;
    }

    @Override
    public String toString() {
        return Arguments.toJsonString(this);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ReadableNativeMap && ((ReadableNativeMap) o).mValues.equals(mValues);
    }

    @Override
    public int hashCode() {
        return mValues.hashCode();
    }

    /**
     * React Native declares NoSuchKeyException and UnexpectedNativeTypeException as top-level
     * classes of com.facebook.react.bridge; here they are nested, so code must name them through
     * ReadableNativeMap.
     */
    public static class NoSuchKeyException extends RuntimeException {
        public NoSuchKeyException(String name) {
            super("No such key: " + name);
        }
    }

    public static class UnexpectedNativeTypeException extends RuntimeException {
        public UnexpectedNativeTypeException(String message) {
            super(message);
        }
    }
}
