/*
 * Holds a route city's id, name, departure and arrival date and time, and the unsaved-edit flag,
 * with toString giving the name for display in lists. Dates and times are kept as plain strings,
 * so no format is checked here.
 */
package com.dorrito.pos.office.model;

/**
 * City on a bus route with its departure and arrival date and time, shown by its name.
 * boolUpdatedNow marks a departure edited on this device and not yet saved.
 */
public class City {

    private int intId;
    private String strCityName;
    private String strDepartureDate;
    private String strDepartureTime;
    private String strArrivalDate;
    private String strArrivalTime;
    /**
     * False for a new object until setBoolUpdatedNow sets it.
     */
    private boolean boolUpdatedNow;

    public City() {
    }

    /**
     * Leaves the id at 0, the arrival fields null and the unsaved-edit flag false.
     */
    public City(String strCityName, String strDepartureDate, String strDepartureTime) {
        this.strCityName = strCityName;
        this.strDepartureDate = strDepartureDate;
        this.strDepartureTime = strDepartureTime;
    }

    public int getIntId() {
        return intId;
    }

    public void setIntId(int intId) {
        this.intId = intId;
    }

    public String getStrCityName() {
        return strCityName;
    }

    public void setStrCityName(String strCityName) {
        this.strCityName = strCityName;
    }

    public String getStrDepartureDate() {
        return strDepartureDate;
    }

    public void setStrDepartureDate(String strDepartureDate) {
        this.strDepartureDate = strDepartureDate;
    }

    public String getStrDepartureTime() {
        return strDepartureTime;
    }

    public void setStrDepartureTime(String strDepartureTime) {
        this.strDepartureTime = strDepartureTime;
    }

    public void setStrArrivalDate(String strArrivalDate) {
        this.strArrivalDate = strArrivalDate;
    }

    public void setStrArrivalTime(String strArrivalTime) {
        this.strArrivalTime = strArrivalTime;
    }

    public boolean isBoolUpdatedNow() {
        return boolUpdatedNow;
    }

    public void setBoolUpdatedNow(boolean boolUpdatedNow) {
        this.boolUpdatedNow = boolUpdatedNow;
    }

    @Override
    public String toString() {
        // Null when no name was set.
        return strCityName;
    }
}
