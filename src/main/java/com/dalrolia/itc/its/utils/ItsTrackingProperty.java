/*
 * Collects a custom event's named values and exposes them as a read-only map, with put returning
 * this so calls can be chained.
 */
package com.dalrolia.itc.its.utils;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Named values of a custom tracking event, kept in the order they were put.
 */
public class ItsTrackingProperty {
    /**
     * LinkedHashMap keeps first-insertion order, so a replaced name keeps its original position.
     */
    private final Map<String, Object> values = new LinkedHashMap<>();

    public ItsTrackingProperty() {
    }

    /**
     * Sets one value (String, Number or Boolean); a second put of the same name replaces it.
     */
    public ItsTrackingProperty put(String name, Object value) {
        values.put(name, value);
        return this;
    }

    public Map<String, Object> getValues() {
        // A live read-only view: later puts show through it, and writes to it are refused.
        return Collections.unmodifiableMap(values);
    }
}
