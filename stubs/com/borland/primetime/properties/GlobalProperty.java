/*
 * Stand-in for the IDE's OpenTools API (settings). Not the real API: a named setting kept in memory
 * for the life of the JVM; unset settings are null.
 */
package com.borland.primetime.properties;

import java.util.HashMap;
import java.util.Map;

public class GlobalProperty {
    private static final Map<String, String> values = new HashMap<String, String>();

    private final String key;

    public GlobalProperty(String category, String name) {
        key = category + "." + name;
    }

    public String getValue() {
        return values.get(key);
    }

    public void setValue(String value) {
        values.put(key, value);
    }
}
