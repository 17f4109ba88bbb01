/*
 * Mutable row of a loading sheet: item number, parcel id, item name, type, per-unit price, cost,
 * class, quantity, weight, sender and receiver names and phones, who loaded it, source,
 * destination, dispatch date, pick-up and drop locations, a currency name and a status flag. Apart
 * from the int item number and the boolean flag, every value is a String, and each accessor stores
 * or returns its field unchanged. Nothing computes or links fields, so callers filling a row must
 * set each value themselves and keep the values consistent.
 */
package com.dorrito.pos.office.model;

public class LoadingSheet {
    /**
     * The item number is an int that reads 0 until set, so an unset row cannot be told apart from
     * item number 0.
     */
    private int intItemNumber;
    private String strParcelId;
    private String strItemName;
    private String strItemType;
    /**
     * The per-unit price and cost are text, like the quantity. Any arithmetic on them, such as
     * multiplying a price of 200 by a quantity of 3 to get 600, needs both parsed first, and
     * Integer.parseInt throws NumberFormatException on text that is not numeric.
     */
    private String strItemPerUnitPrice;
    private String strItemCost;
    private String strItemClass;
    /**
     * Callers get the quantity as text and must parse it before any arithmetic.
     */
    private String strItemQty;
    /**
     * The weight is text as well, and this class records no unit for it.
     */
    private String strItemWeight;
    private String strSenderName;
    private String strSenderPhone;
    private String strReceiverName;
    private String strReceiverPhone;
    private String strLoadedBy;
    private String strSource;
    private String strDestination;
    /**
     * The dispatched date is text, so sorting rows by it compares characters, not calendar order,
     * unless the stored format happens to sort that way.
     */
    private String strDispatchedDate;
    private String strPickUpLocation;
    private String strDropLocation;
    /**
     * The currency is a name string, unlike the currency code fields of Expense and
     * DeductionHistory.
     */
    private String strCurrencyName;
    /**
     * Primitive boolean that reads false until set. Its accessor is isBoolStatus, following the
     * is-prefix convention.
     */
    private boolean boolStatus;

    public int getIntItemNumber() {
        return intItemNumber;
    }

    public void setIntItemNumber(int intItemNumber) {
        this.intItemNumber = intItemNumber;
    }

    public String getStrParcelId() {
        return strParcelId;
    }

    public void setStrParcelId(String strParcelId) {
        this.strParcelId = strParcelId;
    }

    public String getStrItemName() {
        return strItemName;
    }

    public void setStrItemName(String strItemName) {
        this.strItemName = strItemName;
    }

    public String getStrItemType() {
        return strItemType;
    }

    public void setStrItemType(String strItemType) {
        this.strItemType = strItemType;
    }

    public String getStrItemPerUnitPrice() {
        return strItemPerUnitPrice;
    }

    public void setStrItemPerUnitPrice(String strItemPerUnitPrice) {
        this.strItemPerUnitPrice = strItemPerUnitPrice;
    }

    public String getStrItemCost() {
        return strItemCost;
    }

    public void setStrItemCost(String strItemCost) {
        this.strItemCost = strItemCost;
    }

    public String getStrItemClass() {
        return strItemClass;
    }

    public void setStrItemClass(String strItemClass) {
        this.strItemClass = strItemClass;
    }

    public String getStrItemQty() {
        return strItemQty;
    }

    public void setStrItemQty(String strItemQty) {
        this.strItemQty = strItemQty;
    }

    public String getStrItemWeight() {
        return strItemWeight;
    }

    public void setStrItemWeight(String strItemWeight) {
        this.strItemWeight = strItemWeight;
    }

    public String getStrSenderName() {
        return strSenderName;
    }

    public void setStrSenderName(String strSenderName) {
        this.strSenderName = strSenderName;
    }

    public String getStrSenderPhone() {
        return strSenderPhone;
    }

    public void setStrSenderPhone(String strSenderPhone) {
        this.strSenderPhone = strSenderPhone;
    }

    public String getStrReceiverName() {
        return strReceiverName;
    }

    public void setStrReceiverName(String strReceiverName) {
        this.strReceiverName = strReceiverName;
    }

    public String getStrReceiverPhone() {
        return strReceiverPhone;
    }

    public void setStrReceiverPhone(String strReceiverPhone) {
        this.strReceiverPhone = strReceiverPhone;
    }

    public String getStrLoadedBy() {
        return strLoadedBy;
    }

    public void setStrLoadedBy(String strLoadedBy) {
        this.strLoadedBy = strLoadedBy;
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

    public String getStrDispatchedDate() {
        return strDispatchedDate;
    }

    public void setStrDispatchedDate(String strDispatchedDate) {
        this.strDispatchedDate = strDispatchedDate;
    }

    public String getStrPickUpLocation() {
        return strPickUpLocation;
    }

    public void setStrPickUpLocation(String strPickUpLocation) {
        this.strPickUpLocation = strPickUpLocation;
    }

    public String getStrDropLocation() {
        return strDropLocation;
    }

    public void setStrDropLocation(String strDropLocation) {
        this.strDropLocation = strDropLocation;
    }

    public boolean isBoolStatus() {
        return boolStatus;
    }

    public void setBoolStatus(boolean boolStatus) {
        this.boolStatus = boolStatus;
    }

    public String getStrCurrencyName() {
        return strCurrencyName;
    }

    public void setStrCurrencyName(String strCurrencyName) {
        this.strCurrencyName = strCurrencyName;
    }
}
