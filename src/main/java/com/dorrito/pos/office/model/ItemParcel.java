/*
 * Serializable, mutable record of one parcel item: an int item id, a selected flag, and text for
 * the item name, parcel number, source, destination, status and booking date. Accessors store and
 * return values as given, so nothing checks the status text or that source and destination differ.
 */
package com.dorrito.pos.office.model;

import java.io.Serializable;

public class ItemParcel implements Serializable {
    /**
     * The item id defaults to 0 when unset.
     */
    private int intItemId;
    private String strItemName;
    private String strParcelNumber;
    private String strSource;
    private String strDestination;
    private String strStatus;
    private String strBookingDate;
    /**
     * The selection flag is separate from strStatus and reads false until set. It is a
     * non-transient field, so it is written out with the object when serialized.
     */
    private boolean boolSelected;

    public int getIntItemId() {
        return intItemId;
    }

    public void setIntItemId(int intItemId) {
        this.intItemId = intItemId;
    }

    public String getStrBookingDate() {
        return strBookingDate;
    }

    public void setStrBookingDate(String strBookingDate) {
        this.strBookingDate = strBookingDate;
    }

    public String getStrItemName() {
        return strItemName;
    }

    public void setStrItemName(String strItemName) {
        this.strItemName = strItemName;
    }

    public String getStrParcelNumber() {
        return strParcelNumber;
    }

    public void setStrParcelNumber(String strParcelNumber) {
        this.strParcelNumber = strParcelNumber;
    }

    public String getStrSource() {
        return strSource;
    }

    public void setStrSource(String strSource) {
        this.strSource = strSource;
    }

    public String getStrDestination() {
        return strDestination;
    }

    public void setStrDestination(String strDestination) {
        this.strDestination = strDestination;
    }

    public String getStrStatus() {
        return strStatus;
    }

    public void setStrStatus(String strStatus) {
        this.strStatus = strStatus;
    }

    public boolean isBoolSelected() {
        return boolSelected;
    }

    public void setBoolSelected(boolean boolSelected) {
        this.boolSelected = boolSelected;
    }
}
