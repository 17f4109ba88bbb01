/*
 * Holds one city's sales row, with ticket, parcel, strMpesaSale and expense figures, a total and a
 * boolExpand flag, all set and read through single-field accessors.
 */
package com.dorrito.pos.office.model;

public class SalesSummary {
    private String strCityName;
    /**
     * Every figure is a String, so strTotal is not computed from the sales or the expenses. Any
     * text is kept as set, including null.
     */
    private String strTicketSale;
    private String strParcelSale;
    private String strMpesaSale;
    private String strExpenses;
    private String strTotal;
    /**
     * Starts false, changes only through setBoolExpand, and holds no sales data.
     */
    private boolean boolExpand;

    public String getStrCityName() {
        return strCityName;
    }

    public void setStrCityName(String strCityName) {
        this.strCityName = strCityName;
    }

    public String getStrTicketSale() {
        return strTicketSale;
    }

    public void setStrTicketSale(String strTicketSale) {
        this.strTicketSale = strTicketSale;
    }

    public String getStrParcelSale() {
        return strParcelSale;
    }

    public void setStrParcelSale(String strParcelSale) {
        this.strParcelSale = strParcelSale;
    }

    public String getStrMpesaSale() {
        return strMpesaSale;
    }

    public void setStrMpesaSale(String strMpesaSale) {
        this.strMpesaSale = strMpesaSale;
    }

    public String getStrExpenses() {
        return strExpenses;
    }

    public void setStrExpenses(String strExpenses) {
        this.strExpenses = strExpenses;
    }

    public String getStrTotal() {
        return strTotal;
    }

    public void setStrTotal(String strTotal) {
        this.strTotal = strTotal;
    }

    public boolean isBoolExpand() {
        return boolExpand;
    }

    public void setBoolExpand(boolean boolExpand) {
        this.boolExpand = boolExpand;
    }
}
