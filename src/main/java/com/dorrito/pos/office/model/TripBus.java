package com.dorrito.pos.office.model;

public class TripBus {

    private String strId ;
    private String strRegisterNumber;

    public String getStrId() {
        return strId;
    }

    public void setStrId(String strId) {
        this.strId = strId;
    }

    public String getStrRegisterNumber() {
        return strRegisterNumber;
    }

    public void setStrRegisterNumber(String strRegisterNumber) {
        this.strRegisterNumber = strRegisterNumber;
    }

    @Override
    public String toString() {
        // strRegisterNumber must be set first; a null number throws NullPointerException.
        return strRegisterNumber.toString();
    }
}
