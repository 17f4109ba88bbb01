/*
 * Serializable mutable record of one expense request: an int id, an int quantity, and text fields
 * for who generated it, the title, per-unit price, amount, currency code, details, request date
 * and status. Plain accessors store and return each value as given. Nothing here derives the
 * amount from the per-unit price and quantity, so whatever relation holds among the three is set
 * by callers.
 */
package com.dorrito.pos.office.model;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the serialization runtime derives one from the class
 * structure. Adding, removing or retyping a field changes it, and older serialized forms then
 * cannot be read.
 */
public class Expense implements Serializable {

    private int intId;
    private String strGeneratedBy;
    private String strExpenseTitle;
    /**
     * The per-unit price and the amount are text, so any arithmetic on them needs parsing first.
     */
    private String strExpensePerUnitPrice;
    private String strExpenseAmount;
    private String strCurrencyCode;
    private int intQuantity;
    private String strExpenseDetails;
    private String strRequestDate;
    private String strStatus;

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

    public String getStrExpenseTitle() {
        return strExpenseTitle;
    }

    public void setStrExpenseTitle(String strExpenseTitle) {
        this.strExpenseTitle = strExpenseTitle;
    }

    public String getStrExpensePerUnitPrice() {
        return strExpensePerUnitPrice;
    }

    public void setStrExpensePerUnitPrice(String strExpensePerUnitPrice) {
        this.strExpensePerUnitPrice = strExpensePerUnitPrice;
    }

    public String getStrExpenseAmount() {
        return strExpenseAmount;
    }

    public void setStrExpenseAmount(String strExpenseAmount) {
        this.strExpenseAmount = strExpenseAmount;
    }

    public String getStrCurrencyCode() {
        return strCurrencyCode;
    }

    public void setStrCurrencyCode(String strCurrencyCode) {
        this.strCurrencyCode = strCurrencyCode;
    }

    public int getIntQuantity() {
        return intQuantity;
    }

    public void setIntQuantity(int intQuantity) {
        this.intQuantity = intQuantity;
    }

    public String getStrExpenseDetails() {
        return strExpenseDetails;
    }

    public void setStrExpenseDetails(String strExpenseDetails) {
        this.strExpenseDetails = strExpenseDetails;
    }

    public String getStrRequestDate() {
        return strRequestDate;
    }

    public void setStrRequestDate(String strRequestDate) {
        this.strRequestDate = strRequestDate;
    }

    public String getStrStatus() {
        return strStatus;
    }

    public void setStrStatus(String strStatus) {
        this.strStatus = strStatus;
    }
}
