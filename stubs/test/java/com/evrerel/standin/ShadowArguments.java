/*
 * Stand-in for React Native's native maps under Robolectric: Arguments.createMap() builds a
 * WritableNativeMap, whose JNI library cannot load on the JVM. This shadow gives a plain Java map.
 */
package com.evrerel.standin;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.bridge.WritableMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

@Implements(Arguments.class)
public class ShadowArguments {

    @Implementation
    protected static WritableMap createMap() {
        return plainMap(new LinkedHashMap<String, Object>());
    }

    /** A WritableMap kept in a Java map: put* writes a key, get* reads it. */
    public static WritableMap plainMap(final Map<String, Object> values) {
        return (WritableMap) Proxy.newProxyInstance(WritableMap.class.getClassLoader(),
                new Class<?>[] {WritableMap.class}, (proxy, method, args) -> {
                    String name = method.getName();
                    if (name.startsWith("put")) {
                        values.put((String) args[0], args.length > 1 ? args[1] : null);
                        return null;
                    }
                    switch (name) {
                        case "hasKey":
                            return values.containsKey(args[0]);
                        case "isNull":
                            return values.get(args[0]) == null;
                        case "getType":
                            Object value = values.get(args[0]);
                            // Any value that is neither a String nor a Boolean, nested maps and
                            // arrays included, reports Number here, unlike React Native's native
                            // map, which reports Map or Array.
                            return value == null ? ReadableType.Null
                                    : value instanceof String ? ReadableType.String
                                    : value instanceof Boolean ? ReadableType.Boolean : ReadableType.Number;
                        case "keySetIterator":
                            final Iterator<String> keys = new ArrayList<>(values.keySet()).iterator();
                            return new ReadableMapKeySetIterator() {
                                public boolean hasNextKey() { return keys.hasNext(); }
                                public String nextKey() { return keys.next(); }
                            };
                        case "toString":
                            return values.toString();
                        case "hashCode":
                            return System.identityHashCode(proxy);
                        case "equals":
                            return proxy == args[0];
                        default:
                            // A get of a missing key gives null here, where React Native's native
                            // map throws.
                            return values.get(args[0]);
                    }
                });
    }
}
