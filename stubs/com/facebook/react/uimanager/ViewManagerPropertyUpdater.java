// Stand-in for the React Native fork: calls the @ReactProp/@ReactPropGroup setters of a view
// manager (view, value) or of a shadow node (value) for the props JS set. A null value gives the
// setter's default. A "Color" prop JS gave as a colour string is turned into its int the way the
// JS side's processColor does.
package com.facebook.react.uimanager;

import android.graphics.Color;
import android.view.View;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.uimanager.annotations.ReactPropGroup;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Finds the setters of every class by reflection and caches them per class, whereas React Native
 * first looks for a generated $$PropsSetter class and falls back to reflection only when there is
 * none.
 */
public class ViewManagerPropertyUpdater {
    private static class PropSetter {
        final Method method;
        final String name;
        final String customType;
        final Integer groupIndex;
        final Object defaultValue;

        PropSetter(Method method, String name, String customType, Integer groupIndex, Object defaultValue) {
            this.method = method;
            this.name = name;
            this.customType = customType;
            this.groupIndex = groupIndex;
            this.defaultValue = defaultValue;
        }
    }

    private static final Map<Class<?>, Map<String, PropSetter>> CACHE = new HashMap<>();

    public static void updateProps(ViewManager viewManager, View view, ReadableMap props) {
        update(viewManager, view, props);
    }

    public static void updateProps(ReactShadowNode node, ReadableMap props) {
        update(node, null, props);
    }

    private static void update(Object target, View view, ReadableMap props) {
        Map<String, PropSetter> setters = settersOf(target.getClass(), view != null);
        ReadableMapKeySetIterator iterator = props.keySetIterator();
        while (iterator.hasNextKey()) {
            String key = iterator.nextKey();
            PropSetter setter = setters.get(key);
            if (setter == null) {
                continue;
            }
            Class<?> type = setter.method.getParameterTypes()[setter.method.getParameterTypes().length - 1];
            try {
                Object value = valueOf(props, key, type, setter);
                if (view != null) {
                    if (setter.groupIndex != null) {
                        setter.method.invoke(target, view, setter.groupIndex, value);
                    } else {
                        setter.method.invoke(target, view, value);
                    }
                } else if (setter.groupIndex != null) {
                    setter.method.invoke(target, setter.groupIndex, value);
                } else {
                    setter.method.invoke(target, value);
                }
            } catch (InvocationTargetException e) {
                throw new IllegalArgumentException("Error while updating property '" + key + "' of a view managed by: " + target.getClass().getSimpleName(), e.getCause());
            } catch (IllegalAccessException | RuntimeException e) {
                throw new IllegalArgumentException("Error while updating property '" + key + "' of a view managed by: " + target.getClass().getSimpleName(), e);
            }
        }
    }

    private static Object valueOf(ReadableMap props, String key, Class<?> type, PropSetter setter) {
        if (props.isNull(key)) {
            return type.isPrimitive() ? setter.defaultValue : null;
        }
        if (type == boolean.class || type == Boolean.class) {
            return props.getBoolean(key);
        }
        if (type == int.class || type == Integer.class) {
            if ("Color".equals(setter.customType) && props.getType(key) == ReadableType.String) {
                return Color.parseColor(props.getString(key));
            }
            return (int) (long) props.getDouble(key);
        }
        if (type == float.class || type == Float.class) {
            return (float) props.getDouble(key);
        }
        if (type == double.class || type == Double.class) {
            return props.getDouble(key);
        }
        if (type == String.class) {
            return props.getString(key);
        }
        if (type == ReadableMap.class) {
            return props.getMap(key);
        }
        if (type == ReadableArray.class) {
            return props.getArray(key);
        }
        // An unsupported setter type fails here only when that prop is set, whereas React Native's
        // property cache rejects it as soon as it first reads the class's setters.
        throw new IllegalArgumentException("Unrecognized type " + type + " for property " + key);
    }

    private static synchronized Map<String, PropSetter> settersOf(Class<?> cls, boolean forView) {
        Map<String, PropSetter> setters = CACHE.get(cls);
        if (setters != null) {
            return setters;
        }
        setters = new HashMap<>();
        int valueIndex = forView ? 1 : 0;
        for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                if (method.isBridge()) {
                    continue;
                }
                ReactProp prop = method.getAnnotation(ReactProp.class);
                // A @ReactProp method with the wrong number of parameters is skipped without an
                // error here, whereas React Native's reflection cache throws for it.
                if (prop != null && method.getParameterTypes().length == valueIndex + 1 && !setters.containsKey(prop.name())) {
                    method.setAccessible(true);
                    setters.put(prop.name(), new PropSetter(method, prop.name(), prop.customType(), null,
                            defaultOf(method.getParameterTypes()[valueIndex], prop.defaultBoolean(), prop.defaultInt(), prop.defaultFloat(), prop.defaultDouble())));
                }
                ReactPropGroup group = method.getAnnotation(ReactPropGroup.class);
                if (group != null && method.getParameterTypes().length == valueIndex + 2) {
                    method.setAccessible(true);
                    for (int i = 0; i < group.names().length; i++) {
                        if (!setters.containsKey(group.names()[i])) {
                            setters.put(group.names()[i], new PropSetter(method, group.names()[i], group.customType(), i,
                                    defaultOf(method.getParameterTypes()[valueIndex + 1], false, group.defaultInt(), group.defaultFloat(), group.defaultDouble())));
                        }
                    }
                }
            }
        }
        CACHE.put(cls, setters);
        return setters;
    }

    private static Object defaultOf(Class<?> type, boolean b, int i, float f, double d) {
        if (type == boolean.class) {
            return b;
        }
        if (type == int.class) {
            return i;
        }
        if (type == float.class) {
            return f;
        }
        if (type == double.class) {
            return d;
        }
        return null;
    }
}
