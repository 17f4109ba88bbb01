/*
 * Mutable record of one deduction entry: an int id, a boolean hired flag, and text fields for who
 * generated it, whom it is forwarded to, the amount, date, vehicle number, currency code, status
 * and transaction id. Each field has a plain getter and setter that stores and returns the value
 * as given, with no parsing, checks or links between fields.
 */
package com.dorrito.pos.office.model;

public class DeductionHistory {
    private int intId;
    private String strGeneratedBy;
    private String strForwardTo;
    /**
     * The amount is text, not a number, so sums or comparisons need parsing by the caller, and
     * parsing fails on text that is not numeric.
     */
    private String strAmount;
    private String strDate;
    private String strVehicleNumber;
    private String strCurrencyCode;
    private String strStatus;
    private String strTxnId;

    /**
     * Primitive boolean, so it reads false until set. Its accessor uses the is-prefix bean
     * convention, which gives the property name boolIsHired.
     */
    private boolean boolIsHired;

    public int getIntId() {
        return intId;
    }

    public void setIntId(int intId) {
        this.intId = intId;
    }

    public String getStrGeneratedBy() {
        return strGeneratedBy;
    }

    public void setStrGeneratedBy(String strGeneratedBy) {
        this.strGeneratedBy = strGeneratedBy;
    }

    public String getStrForwardTo() {
        return strForwardTo;
    }

    public void setStrForwardTo(String strForwardTo) {
        this.strForwardTo = strForwardTo;
    }

    public String getStrAmount() {
        return strAmount;
    }

    public void setStrAmount(String strAmount) {
        this.strAmount = strAmount;
    }

    public String getStrDate() {
        return strDate;
    }

    public void setStrDate(String strDate) {
        this.strDate = strDate;
    }

    public String getStrVehicleNumber() {
        return strVehicleNumber;
    }

    public void setStrVehicleNumber(String strVehicleNumber) {
        this.strVehicleNumber = strVehicleNumber;
    }

    public String getStrCurrencyCode() {
        return strCurrencyCode;
    }

    public void setStrCurrencyCode(String strCurrencyCode) {
        this.strCurrencyCode = strCurrencyCode;
    }

    public String getStrStatus() {
        return strStatus;
    }

    public void setStrStatus(String strStatus) {
        this.strStatus = strStatus;
    }

    public String getStrTxnId() {
        return strTxnId;
    }

    public void setStrTxnId(String strTxnId) {
        this.strTxnId = strTxnId;
    }

    public boolean isBoolIsHired() {
        return boolIsHired;
    }

    public void setBoolIsHired(boolean boolIsHired) {
        this.boolIsHired = boolIsHired;
    }
}
