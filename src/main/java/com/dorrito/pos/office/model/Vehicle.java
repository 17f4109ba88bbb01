package com.dorrito.pos.office.model;

/**
 * Bus and trip pairing keyed by int ids, which default to 0 when never set.
 */
public class Vehicle {

    private int intBusId;
    private String strBusNumber;
    private int intTripId;
    public int getIntBusId() {
        return intBusId;
    }

    public void setIntBusId(int intBusId) {
        this.intBusId = intBusId;
    }

    public String getStrBusNumber() {
        return strBusNumber;
    }

    public void setStrBusNumber(String strBusNumber) {
        this.strBusNumber = strBusNumber;
    }

    public int getIntTripId() {
        return intTripId;
    }

    public void setIntTripId(int intTripId) {
        this.intTripId = intTripId;
    }
}
