package com.dorrito.pos.office.model;

/**
 * Key/value pair whose display text is only the key.
 */
public class Status {

    private String Key;
    private String Value;

    public Status(String key, String value) {
        this.Key = key;
        this.Value = value;
    }

    public String getKey() {
        return Key;
    }

    public void setKey(String key) {
        Key = key;
    }

    public String getValue() {
        return Value;
    }

    public void setValue(String value) {
        Value = value;
    }

    @Override
    public String toString() {

        // Two entries with the same key print alike even if their values differ.
        return Key;
    }
}
