package com.dorrito.pos.office.model;

/**
 * Per-bus totals. Counts and sale amounts alike are strings, so arithmetic on them needs parsing
 * first. Nothing here ties the sale totals to the ticket or parcel counts.
 */
public class VehicleReport {

    private String strBusRegNo;
    private String strTotalTicket;
    private String strTotalTicketSale;
    private String strTotalParcel;
    private String strTotalParcelSale;

    public String getStrBusRegNo() {
        return strBusRegNo;
    }

    public void setStrBusRegNo(String strBusRegNo) {
        this.strBusRegNo = strBusRegNo;
    }

    public String getStrTotalTicket() {
        return strTotalTicket;
    }

    public void setStrTotalTicket(String strTotalTicket) {
        this.strTotalTicket = strTotalTicket;
    }

    public String getStrTotalTicketSale() {
        return strTotalTicketSale;
    }

    public void setStrTotalTicketSale(String strTotalTicketSale) {
        this.strTotalTicketSale = strTotalTicketSale;
    }

    public String getStrTotalParcel() {
        return strTotalParcel;
    }

    public void setStrTotalParcel(String strTotalParcel) {
        this.strTotalParcel = strTotalParcel;
    }

    public String getStrTotalParcelSale() {
        return strTotalParcelSale;
    }

    public void setStrTotalParcelSale(String strTotalParcelSale) {
        this.strTotalParcelSale = strTotalParcelSale;
    }
}
