/*
 * Mutable report row for an expense: id, date, time, item, quantity, item cost, item value and
 * approval status. All are held as Strings, with plain getters and setters that do no parsing or
 * checks.
 */
package com.dorrito.pos.office.model;

public class ExpenseReport {
    private String strId;
    private String strDate;
    private String strTime;
    private String strItem;
    /**
     * Quantity, cost and value are text rather than numbers, so totals across rows need each value
     * parsed first, with null when unset. Unlike in Expense, the quantity here is not an int.
     */
    private String strQty;
    private String strItemCost;
    private String strItemValue;
    /**
     * The approval status is free text, and no method limits it to a fixed set of values.
     */
    private String strApprovalStatus;

    public String getStrId() {
        return strId;
    }

    public void setStrId(String strId) {
        this.strId = strId;
    }

    public String getStrDate() {
        return strDate;
    }

    public void setStrDate(String strDate) {
        this.strDate = strDate;
    }

    public String getStrTime() {
        return strTime;
    }

    public void setStrTime(String strTime) {
        this.strTime = strTime;
    }

    public String getStrItem() {
        return strItem;
    }

    public void setStrItem(String strItem) {
        this.strItem = strItem;
    }

    public String getStrQty() {
        return strQty;
    }

    public void setStrQty(String strQty) {
        this.strQty = strQty;
    }

    public String getStrItemCost() {
        return strItemCost;
    }

    public void setStrItemCost(String strItemCost) {
        this.strItemCost = strItemCost;
    }

    public String getStrItemValue() {
        return strItemValue;
    }

    public void setStrItemValue(String strItemValue) {
        this.strItemValue = strItemValue;
    }

    public String getStrApprovalStatus() {
        return strApprovalStatus;
    }

    public void setStrApprovalStatus(String strApprovalStatus) {
        this.strApprovalStatus = strApprovalStatus;
    }
}
