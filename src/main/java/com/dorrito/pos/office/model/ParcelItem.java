/*
 * Describes one item inside a parcel as a serializable value object: identification, quantity and
 * cost, class and weight, check-in and check-out data, delivery flags, image and transport
 * details, and a server status. Each getter returns, and each setter overwrites, only its own
 * field without checks, so no two flags or statuses change together. Instances are reached through
 * the list that Parcel holds and carry no reference back to their parcel.
 */
package com.dorrito.pos.office.model;

import java.io.Serializable;

/**
 * Must stay serializable for a Parcel that holds it to serialize. With no serialVersionUID
 * declared, any change to the fields changes the derived one.
 */
public class ParcelItem implements Serializable {
    private int intId;
    private String strType;
    private String strQrCodeId;
    private String strItemName;
    /**
     * Quantity, cost and item value are ints, so they hold whole numbers only, and no method here
     * multiplies intQty by intCost or rejects negatives. If a caller computes a product in int,
     * 50,000 times 50,000 gives 2,500,000,000, which is above the int limit of 2,147,483,647 and
     * wraps to a negative value.
     */
    private int intQty;
    private int intCost;
    private String strStatus;
    private String strItemClass;
    /**
     * Weight is text, unlike the numeric quantity fields, so its units and format are whatever the
     * caller stored.
     */
    private String strItemWeight;
    /**
     * Check-in and check-out are plain ints with no range check, and setting them does not touch
     * the matching location strings.
     */
    private int intCheckIn;
    private int intCheckOut;
    private String strCheckInLocation;
    private String strCheckOutLocation;
    /**
     * The three boolDefault flags start false and are independent of each other, and nothing here
     * stops more than one from being true at once.
     */
    private boolean boolDefaultCollected;
    private boolean boolDefaultArrived;
    /**
     * This is separate from Parcel's own strReceiverName, and setting one leaves the other
     * unchanged.
     */
    private String strReceiverName;
    private String strImageUrl;
    /**
     * Neither setStrStatus nor setStrServerStatus raises this flag, so a caller that changes a
     * status must set it as well. It stays true until a caller clears it.
     */
    private boolean boolStatusChanged;
    private int intClearance;
    private int intItemValue;
    private boolean boolDefaultReturned;
    private String strBusNumber;
    private String strDriverName;
    private String strServerStatus;

    public int getIntId() {
        return intId;
    }

    public void setIntId(int intId) {
        this.intId = intId;
    }

    public String getStrType() {
        return strType;
    }

    public void setStrType(String strType) {
        this.strType = strType;
    }

    public String getStrQrCodeId() {
        return strQrCodeId;
    }

    public void setStrQrCodeId(String strQrCodeId) {
        this.strQrCodeId = strQrCodeId;
    }

    public String getStrItemName() {
        return strItemName;
    }

    public void setStrItemName(String strItemName) {
        this.strItemName = strItemName;
    }

    public int getIntQty() {
        return intQty;
    }

    public void setIntQty(int intQty) {
        this.intQty = intQty;
    }

    public int getIntCost() {
        return intCost;
    }

    public void setIntCost(int intCost) {
        this.intCost = intCost;
    }

    public String getStrStatus() {
        return strStatus;
    }

    public void setStrStatus(String strStatus) {
        this.strStatus = strStatus;
    }

    public String getStrItemClass() {
        return strItemClass;
    }

    public void setStrItemClass(String strItemClass) {
        this.strItemClass = strItemClass;
    }

    public String getStrItemWeight() {
        return strItemWeight;
    }

    public void setStrItemWeight(String strItemWeight) {
        this.strItemWeight = strItemWeight;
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

    public String getStrCheckInLocation() {
        return strCheckInLocation;
    }

    public void setStrCheckInLocation(String strCheckInLocation) {
        this.strCheckInLocation = strCheckInLocation;
    }

    public String getStrCheckOutLocation() {
        return strCheckOutLocation;
    }

    public void setStrCheckOutLocation(String strCheckOutLocation) {
        this.strCheckOutLocation = strCheckOutLocation;
    }

    public boolean isBoolDefaultCollected() {
        return boolDefaultCollected;
    }

    public void setBoolDefaultCollected(boolean boolDefaultCollected) {
        this.boolDefaultCollected = boolDefaultCollected;
    }

    public boolean isBoolDefaultArrived() {
        return boolDefaultArrived;
    }

    public void setBoolDefaultArrived(boolean boolDefaultArrived) {
        this.boolDefaultArrived = boolDefaultArrived;
    }

    public String getStrReceiverName() {
        return strReceiverName;
    }

    public void setStrReceiverName(String strReceiverName) {
        this.strReceiverName = strReceiverName;
    }

    public String getStrImageUrl() {
        return strImageUrl;
    }

    public void setStrImageUrl(String strImageUrl) {
        this.strImageUrl = strImageUrl;
    }

    public boolean isBoolStatusChanged() {
        return boolStatusChanged;
    }

    public void setBoolStatusChanged(boolean boolStatusChanged) {
        this.boolStatusChanged = boolStatusChanged;
    }

    public int getIntClearance() {
        return intClearance;
    }

    public void setIntClearance(int intClearance) {
        this.intClearance = intClearance;
    }

    public int getIntItemValue() {
        return intItemValue;
    }

    public void setIntItemValue(int intItemValue) {
        this.intItemValue = intItemValue;
    }

    public boolean isBoolDefaultReturned() {
        return boolDefaultReturned;
    }

    public void setBoolDefaultReturned(boolean boolDefaultReturned) {
        this.boolDefaultReturned = boolDefaultReturned;
    }

    public String getStrBusNumber() {
        return strBusNumber;
    }

    public void setStrBusNumber(String strBusNumber) {
        this.strBusNumber = strBusNumber;
    }

    public String getStrDriverName() {
        return strDriverName;
    }

    public void setStrDriverName(String strDriverName) {
        this.strDriverName = strDriverName;
    }

    public String getStrServerStatus() {
        return strServerStatus;
    }

    public void setStrServerStatus(String strServerStatus) {
        this.strServerStatus = strServerStatus;
    }
}
