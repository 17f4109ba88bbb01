package com.dorrito.pos.office.model;

/**
 * Trip reference whose ids are held as strings, unlike the int ids in Vehicle.
 */
public class Trip {

    private String strId ;
    private String strTripCode;
    private String strBusMasterId;

    public String getStrId() {
        return strId;
    }

    public void setStrId(String strId) {
        this.strId = strId;
    }

    public String getStrTripCode() {
        return strTripCode;
    }

    public void setStrTripCode(String strTripCode) {
        this.strTripCode = strTripCode;
    }

    public String getStrBusMasterId() {
        return strBusMasterId;
    }

    public void setStrBusMasterId(String strBusMasterId) {
        this.strBusMasterId = strBusMasterId;
    }
    @Override
    public String toString() {
        // strTripCode must be set first; a null code throws NullPointerException.
        return strTripCode.toString();
    }
}
