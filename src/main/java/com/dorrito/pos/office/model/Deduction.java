/*
 * Mutable record of a name, a field, a value and an int id, each stored and returned as given by
 * plain accessors with no validation.
 */
package com.dorrito.pos.office.model;

public class Deduction {
    private String strName;
    private String strField;
    /**
     * The value is held as text, so callers must parse it before using it as a number.
     */
    private String strValue;
    private int intId;

    public String getStrName() {
        return strName;
    }

    public void setStrName(String strName) {
        this.strName = strName;
    }

    public String getStrField() {
        return strField;
    }

    public void setStrField(String strField) {
        this.strField = strField;
    }

    public String getStrValue() {
        return strValue;
    }

    public void setStrValue(String strValue) {
        this.strValue = strValue;
    }

    public int getIntId() {
        return intId;
    }

    public void setIntId(int intId) {
        this.intId = intId;
    }
}
