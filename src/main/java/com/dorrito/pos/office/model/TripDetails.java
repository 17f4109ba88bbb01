package com.dorrito.pos.office.model;

/**
 * Trip summary with bus, time, code and conductor contact details. All fields are strings, so the
 * time is stored as given and is never parsed or checked here.
 */
public class TripDetails {

    private String strBusNumber;
    private String strTime;
    private String strTripCode;
    private String strConductorName;
    private String strConductorPhone;

    public String getStrConductorName() {
        return strConductorName;
    }

    public void setStrConductorName(String strConductorName) {
        this.strConductorName = strConductorName;
    }

    public String getStrConductorPhone() {
        return strConductorPhone;
    }

    public void setStrConductorPhone(String strConductorPhone) {
        this.strConductorPhone = strConductorPhone;
    }

    public String getStrTripCode() {
        return strTripCode;
    }

    public void setStrTripCode(String strTripCode) {
        this.strTripCode = strTripCode;
    }

    public String getStrBusNumber() {
        return strBusNumber;
    }

    public void setStrBusNumber(String strBusNumber) {
        this.strBusNumber = strBusNumber;
    }

    public String getStrTime() {
        return strTime;
    }

    public void setStrTime(String strTime) {
        this.strTime = strTime;
    }
}
