/*
 * Converts data between React Native bridge maps and other shapes. org.json objects are first
 * turned into plain Java maps and lists by the recursive private toJava pair, and then handed to
 * Arguments.makeNativeMap. Bridge maps go out through toHashMap and, for JSON or POJO output,
 * through a fastjson text round trip. Every method is static, and each call builds a new result.
 */
package ctrip.crn.proxy.utils;

import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableNativeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Converts between the bridge's maps and JSON objects, Java maps, POJOs and Bundles.
 */
public class ReactNativeJson {

    public static WritableNativeMap convertJsonToMap(JSONObject jsonObject) {
        // toJava first unwraps nested JSONObject, JSONArray and JSONObject.NULL values, so
        // makeNativeMap is given only plain Maps, Lists and nulls.
        return Arguments.makeNativeMap(toJava(jsonObject));
    }

    public static WritableNativeMap convertJsonToMap(com.alibaba.fastjson.JSONObject jsonObject) {
        // A fastjson JSONObject is itself a Map, so it goes straight to makeNativeMap without the
        // toJava pass.
        return Arguments.makeNativeMap(jsonObject);
    }

    /** The map as a JSON object, or null when it cannot be written as one. */
    public static JSONObject convertMapToJson(ReadableMap readableMap) {
        if (readableMap == null) {
            return null;
        }
        try {
            // Serializes with fastjson and parses with org.json; text that org.json rejects lands
            // in the catch and yields null.
            return new JSONObject(JSON.toJSONString(readableMap.toHashMap()));
        } catch (JSONException e) {
            return null;
        }
    }

    /** Binds the map's keys to the public fields and setters of a new T. */
    public static <T> T convertToPOJO(ReadableMap readableMap, Class<T> clazz) {
        if (readableMap == null) {
            return null;
        }
        // Uses the same fastjson text round trip as convertMapToJson; a null map gives null rather
        // than an empty object.
        return JSON.parseObject(JSON.toJSONString(readableMap.toHashMap()), clazz);
    }

    public static HashMap<String, Object> toHashMap(ReadableMap readableMap) {
        // A null map gives a new empty map, so callers such as toStringHashMap can iterate without
        // a null check.
        return readableMap == null ? new HashMap<String, Object>() : readableMap.toHashMap();
    }

    /** Every value as text; nested maps and arrays as JSON text. */
    public static HashMap<String, String> toStringHashMap(ReadableMap readableMap) {
        HashMap<String, String> result = new HashMap<>();
        for (Map.Entry<String, Object> entry : toHashMap(readableMap).entrySet()) {
            Object value = entry.getValue();
            // Example: {"s":"x","o":{"a":"b"}} gives "s" → "x" and "o" → "{\"a\":\"b\"}"; a null
            // value stays null rather than becoming the text "null".
            result.put(entry.getKey(), value == null ? null
                    : value instanceof Map || value instanceof List ? JSON.toJSONString(value) : value.toString());
        }
        return result;
    }

    public static Bundle bundleFromMap(Map<String, ?> map) {
        Bundle bundle = new Bundle();
        // A null map gives an empty Bundle, not null.
        if (map == null) {
            return bundle;
        }
        for (Map.Entry<String, ?> entry : map.entrySet()) {
            Object value = entry.getValue();
            String key = entry.getKey();
            if (value == null) {
                // Null is stored as a null String, so the key still exists in the Bundle.
                bundle.putString(key, null);
            } else if (value instanceof String) {
                bundle.putString(key, (String) value);
            } else if (value instanceof Boolean) {
                bundle.putBoolean(key, (Boolean) value);
            } else if (value instanceof Number) {
                // Every Number, integral or not, is stored as a double, so an Integer 3 becomes
                // 3.0.
                bundle.putDouble(key, ((Number) value).doubleValue());
            } else if (value instanceof Map) {
                @SuppressWarnings("unchecked")
                Map<String, ?> child = (Map<String, ?>) value;
                // Nested maps recurse into child Bundles; Lists match no branch before
                // Serializable and go there when their class is serializable.
                bundle.putBundle(key, bundleFromMap(child));
            } else if (value instanceof Serializable) {
                bundle.putSerializable(key, (Serializable) value);
            } else {
                // Values matching no earlier branch are stored as their toString text.
                bundle.putString(key, value.toString());
            }
        }
        return bundle;
    }

    private static Map<String, Object> toJava(JSONObject jsonObject) {
        Map<String, Object> map = new HashMap<>();
        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // Each value is converted recursively, so nested objects and arrays become Maps and
            // Lists.
            map.put(key, toJava(jsonObject.opt(key)));
        }
        return map;
    }

    private static Object toJava(Object value) {
        if (value instanceof JSONObject) {
            return toJava((JSONObject) value);
        } else if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(toJava(array.opt(i)));
            }
            return list;
        } else if (value == JSONObject.NULL) {
            return null;
        }
        // Strings, numbers and booleans pass through unchanged.
        return value;
    }
}
