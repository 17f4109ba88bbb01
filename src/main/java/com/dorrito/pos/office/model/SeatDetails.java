package com.dorrito.pos.office.model;

import androidx.annotation.NonNull;

import java.util.ArrayList;

/**
 * Seat-type pricing entry. Prices, tax and flat price are kept as strings; nothing in this class
 * parses or checks them, so callers must handle null or non-numeric values.
 */
public class SeatDetails {

    private String strSeatType;
    private String strPrice;
    private String strTax;
    /**
     * The getter and setter share this list instance, so changes made through either reference
     * change this object.
     */
    private ArrayList<PriceDetails> arrobjPriceDetails;
    private String strFlatPrice;
    /**
     * Both counts default to 0, and nothing here keeps consumed at or below allowed.
     */
    private int intAllowedCount;
    private int intConsumedCount;
    private int intFlatSaleId;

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

    public ArrayList<PriceDetails> getArrobjPriceDetails() {
        return arrobjPriceDetails;
    }

    public void setArrobjPriceDetails(ArrayList<PriceDetails> arrobjPriceDetails) {
        this.arrobjPriceDetails = arrobjPriceDetails;
    }

    public String getStrFlatPrice() {
        return strFlatPrice;
    }

    public void setStrFlatPrice(String strFlatPrice) {
        this.strFlatPrice = strFlatPrice;
    }

    public int getIntAllowedCount() {
        return intAllowedCount;
    }

    public void setIntAllowedCount(int intAllowedCount) {
        this.intAllowedCount = intAllowedCount;
    }

    public int getIntConsumedCount() {
        return intConsumedCount;
    }

    public void setIntConsumedCount(int intConsumedCount) {
        this.intConsumedCount = intConsumedCount;
    }

    public int getIntFlatSaleId() {
        return intFlatSaleId;
    }

    public void setIntFlatSaleId(int intFlatSaleId) {
        this.intFlatSaleId = intFlatSaleId;
    }

    @NonNull
    @Override
    public String toString() {
        // Null fields print as "null"; prices 10 and 8 give "A => 10 =>8".
        return strSeatType + " => " + strPrice + " =>" + strFlatPrice ;
    }
}
