/*
 * A plain bean with four text fields, each read and written only through its getter and setter,
 * with no checks or conversion, so every value comes back exactly as it was set.
 */
package com.dorrito.pos.office.model;

/**
 * One sold ticket in the sale report: number, amount, date and time.
 */
public class SaleReport {

    private String strTicketNumber;
    /**
     * Kept as text, so this class never parses or formats the amount; a caller that needs a number
     * must parse it itself.
     */
    private String strTicketAmount;
    private String strDate;
    private String strTime;

    public String getStrTicketNumber() {
        return strTicketNumber;
    }

    public void setStrTicketNumber(String strTicketNumber) {
        this.strTicketNumber = strTicketNumber;
    }

    public String getStrTicketAmount() {
        return strTicketAmount;
    }

    public void setStrTicketAmount(String strTicketAmount) {
        this.strTicketAmount = strTicketAmount;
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
}
