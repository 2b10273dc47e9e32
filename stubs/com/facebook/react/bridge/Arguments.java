// Stand-in for the React Native fork's bridge: builds bridge values and converts them to and from
// plain Java values (Map, List, Number, String, Boolean) and JSON text, the form JS sees them in.
package com.facebook.react.bridge;

import android.os.Bundle;

import com.alibaba.fastjson.JSON;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Arguments {
    public static WritableMap createMap() {
        return new WritableNativeMap();
    }

    public static WritableArray createArray() {
        return new WritableNativeArray();
    }

    static ReadableType typeOf(Object value) {
        if (value == null) {
            return ReadableType.Null;
        } else if (value instanceof Boolean) {
            return ReadableType.Boolean;
        } else if (value instanceof Number) {
            return ReadableType.Number;
        } else if (value instanceof String) {
            return ReadableType.String;
        } else if (value instanceof ReadableMap) {
            return ReadableType.Map;
        } else if (value instanceof ReadableArray) {
            return ReadableType.Array;
        }
        throw new IllegalArgumentException("Not a bridge value: " + value.getClass());
    }

    /** A bridge value as a plain Java value: maps and lists, numbers as Double. */
    public static Object toJava(Object value) {
        if (value instanceof ReadableMap) {
            return ((ReadableMap) value).toHashMap();
        } else if (value instanceof ReadableArray) {
            return ((ReadableArray) value).toArrayList();
        }
        return value;
    }

    /** A plain Java value (Map, List or array, Bundle, Number, String, Boolean, null) as a bridge value. */
    public static Object fromJava(Object value) {
        if (value instanceof ReadableMap || value instanceof ReadableArray || value == null
                || value instanceof String || value instanceof Boolean) {
            return value;
        } else if (value instanceof Number) {
            return ((Number) value).doubleValue();
        } else if (value instanceof Character) {
            return value.toString();
        } else if (value instanceof Map) {
            return makeNativeMap((Map<?, ?>) value);
        } else if (value instanceof Bundle) {
            return fromBundle((Bundle) value);
        } else if (value instanceof List) {
            WritableNativeArray array = new WritableNativeArray();
            for (Object item : (List<?>) value) {
                array.mValues.add(fromJava(item));
            }
            return array;
        } else if (value.getClass().isArray()) {
            WritableNativeArray array = new WritableNativeArray();
            for (int i = 0; i < Array.getLength(value); i++) {
                array.mValues.add(fromJava(Array.get(value, i)));
            }
            return array;
        }
        return value.toString();
    }

    public static WritableNativeMap makeNativeMap(Map<?, ?> map) {
        WritableNativeMap result = new WritableNativeMap();
        if (map != null) {
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                result.mValues.put(String.valueOf(entry.getKey()), fromJava(entry.getValue()));
            }
        }
        return result;
    }

    public static WritableNativeArray fromJavaArgs(Object[] args) {
        return (WritableNativeArray) fromJava(args == null ? new Object[0] : args);
    }

    public static WritableMap fromBundle(Bundle bundle) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (String key : bundle.keySet()) {
            map.put(key, bundle.get(key));
        }
        return makeNativeMap(map);
    }

    /** Parses JSON text (object, array or value) as JS would hand it to native code. */
    public static Object fromJson(String json) {
        return fromJava(JSON.parse(json));
    }

    public static String toJsonString(Object bridgeValue) {
        return JSON.toJSONString(toJava(bridgeValue));
    }

    /** Plain Java list of the JS-side values, for printing callback arguments. */
    public static List<Object> toJavaList(Object[] args) {
        List<Object> result = new ArrayList<>();
        for (Object arg : args) {
            result.add(toJava(arg));
        }
        return result;
    }
}
