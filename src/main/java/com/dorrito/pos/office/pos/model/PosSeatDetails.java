/*
 * Holds one seat type's price and tax as strings, plus a nested list of PosPriceDetails, filled
 * field by field through setters; nothing is parsed or checked, so values stay exactly as given.
 */
package com.dorrito.pos.office.pos.model;

import java.util.ArrayList;

public class PosSeatDetails {
    private String strSeatType;
    private String strPrice;
    private String strTax;
    /**
     * Stays null until setArrobjPriceDetails is called, so callers must check before iterating it.
     */
    private ArrayList<PosPriceDetails> arrobjPriceDetails;

    public String getStrSeatType() {
        return strSeatType;
    }

    public void setStrSeatType(String strSeatType) {
        this.strSeatType = strSeatType;
    }

    public String getStrPrice() {
        return strPrice;
    }

    public void setStrPrice(String strPrice) {
        this.strPrice = strPrice;
    }

    public String getStrTax() {
        return strTax;
    }

    public void setStrTax(String strTax) {
        this.strTax = strTax;
    }

    public ArrayList<PosPriceDetails> getArrobjPriceDetails() {
        return arrobjPriceDetails;
    }

    public void setArrobjPriceDetails(ArrayList<PosPriceDetails> arrobjPriceDetails) {
        this.arrobjPriceDetails = arrobjPriceDetails;
    }
}
