/*
 * Mutable public pair of a string key and a string value.
 */
package com.lannera.center.seven.minute.workout.model;

public class KeyValue {
    public String key;
    public String value;

    public KeyValue(String name, String val) {
        key = name;
        value = val;
    }
}
