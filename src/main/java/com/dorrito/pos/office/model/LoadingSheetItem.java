/*
 * Plain holder for one parcel item on a loading sheet: item, booking and sheet ids, booking date,
 * city, and check-in and check-out markers. All fields start null or 0 and are filled only through
 * the setters.
 */
package com.dorrito.pos.office.model;

/**
 * Parcel item found on a loading sheet, with its booking, city and check-in/check-out flags.
 */
public class LoadingSheetItem {

    private String strItemId;
    private String strItemName;
    private String strBookingId;
    private String strBookingDate;
    private String strCity;
    private String strLoadingSheetId;
    /**
     * Kept as an int; this class sets no range on it.
     */
    private int intCheckIn;
    /**
     * Set separately from the check-in marker; nothing here ties one to the other.
     */
    private int intCheckOut;

    public String getStrItemId() {
        return strItemId;
    }

    public void setStrItemId(String strItemId) {
        this.strItemId = strItemId;
    }

    public String getStrItemName() {
        return strItemName;
    }

    public void setStrItemName(String strItemName) {
        this.strItemName = strItemName;
    }

    public String getStrBookingId() {
        return strBookingId;
    }

    public void setStrBookingId(String strBookingId) {
        this.strBookingId = strBookingId;
    }

    public String getStrBookingDate() {
        return strBookingDate;
    }

    public void setStrBookingDate(String strBookingDate) {
        this.strBookingDate = strBookingDate;
    }

    public String getStrCity() {
        return strCity;
    }

    public void setStrCity(String strCity) {
        this.strCity = strCity;
    }

    public void setStrLoadingSheetId(String strLoadingSheetId) {
        this.strLoadingSheetId = strLoadingSheetId;
    }

    public int getIntCheckIn() {
        return intCheckIn;
    }

    public void setIntCheckIn(int intCheckIn) {
        this.intCheckIn = intCheckIn;
    }

    public int getIntCheckOut() {
        return intCheckOut;
    }

    public void setIntCheckOut(int intCheckOut) {
        this.intCheckOut = intCheckOut;
    }
}
