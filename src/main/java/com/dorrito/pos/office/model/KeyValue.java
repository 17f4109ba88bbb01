/*
 * Pairs a key with a value; toString returns the value for display, while the key stays readable
 * through getStrKey.
 */
package com.dorrito.pos.office.model;

/**
 * Key/value pair (payment method) whose display text is the value.
 */
public class KeyValue {

    private String strKey;
    private String strValue;

    public String getStrKey() {
        return strKey;
    }

    public void setStrKey(String strKey) {
        this.strKey = strKey;
    }

    public String getStrValue() {
        return strValue;
    }

    public void setStrValue(String strValue) {
        this.strValue = strValue;
    }

    @Override
    public String toString() {
        return strValue;
    }
}
