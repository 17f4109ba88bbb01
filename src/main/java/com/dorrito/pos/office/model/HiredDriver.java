/*
 * Serializable holder for a driver's id, name and phone. It is built either empty and filled by
 * setters, or in one step through the three-argument constructor. toString returns the name.
 */
package com.dorrito.pos.office.model;

import java.io.Serializable;

public class HiredDriver implements Serializable {
    private int intId;
    private String strDriverName;
    private String strDriverPhone;

    /**
     * The no-argument constructor leaves the id at 0 and both strings null until setters run.
     */
    public HiredDriver() {

    }

    public HiredDriver(int intId, String strDriverName, String strDriverPhone) {
        this.intId = intId;
        this.strDriverName = strDriverName;
        this.strDriverPhone = strDriverPhone;
    }

    public int getIntId() {
        return intId;
    }

    public void setIntId(int intId) {
        this.intId = intId;
    }

    public String getStrDriverName() {
        return strDriverName;
    }

    public void setStrDriverName(String strDriverName) {
        this.strDriverName = strDriverName;
    }

    public String getStrDriverPhone() {
        return strDriverPhone;
    }

    public void setStrDriverPhone(String strDriverPhone) {
        this.strDriverPhone = strDriverPhone;
    }

    @Override
    public String toString() {
        // Returns null when no name was set.
        return strDriverName;
    }
}
