/*
 * Holds an id and a name; toString returns the name, so one list or spinner adapter can show any
 * of these entries.
 */
package com.dorrito.pos.office.model;

/**
 * Generic id/name entry (currency, bus, user, trip, supplier ...) whose display text is the name.
 */
public class Common {

    private int intId;
    private String strName;

    public Common() {
    }

    public Common(String strName) {
        this.strName = strName;
    }

    /**
     * The no-argument constructor leaves the id 0 and the name null.
     */
    public Common(int intId, String strName) {
        this.intId = intId;
        this.strName = strName;
    }

    public int getIntId() {
        return intId;
    }

    public void setIntId(int intId) {
        this.intId = intId;
    }

    public String getStrName() {
        return strName;
    }

    public void setStrName(String strName) {
        this.strName = strName;
    }

    @Override
    public String toString() {
        return strName;
    }
}
