/*
 * Backed by a HashMap, so keys keep no order. put returns this, which allows chained calls.
 */
package com.bradalin.service;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * A set of named values, such as a JSON object's (see ACObjectMarshaller).
 */
public class ACObject {
    private final Map<String, Object> values = new HashMap<>();

    public ACObject put(String key, Object value) {
        values.put(key, value);
        return this;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(String key) {
        return (T) values.get(key);
    }

    /**
     * Works for any Number, so an integer parsed back from JSON as Integer or Long gives the same
     * int. A missing key throws NullPointerException.
     */
    public int getInt(String key) {
        return ((Number) values.get(key)).intValue();
    }

    public boolean contains(String key) {
        return values.containsKey(key);
    }

    public Set<String> getKeys() {
        return values.keySet();
    }

    @Override
    public String toString() {
        return "ACObject" + values;
    }
}
