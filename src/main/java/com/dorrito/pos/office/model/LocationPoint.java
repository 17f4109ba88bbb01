/*
 * Mutable location entry of an int id, a name and a time string, whose toString returns the name.
 */
package com.dorrito.pos.office.model;

public class LocationPoint {
    private int intId;
    private String strLocationName;
    private String strTime;

    public int getIntId() {
        return intId;
    }

    public void setIntId(int intId) {
        this.intId = intId;
    }

    public String getStrLocationName() {
        return strLocationName;
    }

    public void setStrLocationName(String strLocationName) {
        this.strLocationName = strLocationName;
    }

    /**
     * Returns the name, so displaying the object shows it. It yields null when no name has been
     * set.
     */
    public String toString() {
        return strLocationName;
    }

    public String getStrTime() {
        return strTime;
    }

    public void setStrTime(String strTime) {
        this.strTime = strTime;
    }
}
