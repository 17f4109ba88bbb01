/*
 * Mutable report row: an id, a booking date, a time and a parcel number kept as Strings, plus an
 * int quantity and an int value, each behind a plain getter and setter with no checks.
 */
package com.dorrito.pos.office.model;

public class ConsignmentReport {
    private String strId;
    private String strBookingDate;
    private String strTime;
    private String strParcelNumber;

    /**
     * Quantity and value are ints that default to 0. The id, date and time are text, so callers
     * must parse them before any ordering or arithmetic.
     */
    private int intParcelQuantity;
    private int intParcelValue;

    public String getStrId() {
        return strId;
    }

    public void setStrId(String strId) {
        this.strId = strId;
    }

    public String getStrBookingDate() {
        return strBookingDate;
    }

    public void setStrBookingDate(String strBookingDate) {
        this.strBookingDate = strBookingDate;
    }

    public String getStrTime() {
        return strTime;
    }

    public void setStrTime(String strTime) {
        this.strTime = strTime;
    }

    public String getStrParcelNumber() {
        return strParcelNumber;
    }

    public void setStrParcelNumber(String strParcelNumber) {
        this.strParcelNumber = strParcelNumber;
    }

    public int getIntParcelQuantity() {
        return intParcelQuantity;
    }

    public void setIntParcelQuantity(int intParcelQuantity) {
        this.intParcelQuantity = intParcelQuantity;
    }

    public int getIntParcelValue() {
        return intParcelValue;
    }

    public void setIntParcelValue(int intParcelValue) {
        this.intParcelValue = intParcelValue;
    }
}
