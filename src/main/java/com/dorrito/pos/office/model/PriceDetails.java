/*
 * Groups a currency, a price with tax, a flat price, allowed and consumed seat counts and a flat
 * sale id as a mutable bean with one accessor pair per field.
 */
package com.dorrito.pos.office.model;

public class PriceDetails {
    private int intCurrencyId;
    private String strCurrencyType;
    private float fltPrice;
    /**
     * Tax is an int while the prices are floats, and no method applies tax to fltPrice.
     */
    private int tax;
    private float fltFlatPrice;
    /**
     * The allowed and consumed counts are independent ints. Nothing here keeps the consumed count
     * at or below the allowed count, or computes how many remain.
     */
    private int intAllowedSeatCount;
    private int intConsumedSeatCount;
    private int intFlatSaleId;

    public int getIntCurrencyId() {
        return intCurrencyId;
    }

    public void setIntCurrencyId(int intCurrencyId) {
        this.intCurrencyId = intCurrencyId;
    }

    public String getStrCurrencyType() {
        return strCurrencyType;
    }

    public void setStrCurrencyType(String strCurrencyType) {
        this.strCurrencyType = strCurrencyType;
    }

    public float getFltPrice() {
        return fltPrice;
    }

    public void setFltPrice(float fltPrice) {
        this.fltPrice = fltPrice;
    }

    public int getTax() {
        return tax;
    }

    public void setTax(int tax) {
        this.tax = tax;
    }

    public float getFltFlatPrice() {
        return fltFlatPrice;
    }

    public void setFltFlatPrice(float fltFlatPrice) {
        this.fltFlatPrice = fltFlatPrice;
    }

    public int getIntAllowedSeatCount() {
        return intAllowedSeatCount;
    }

    public void setIntAllowedSeatCount(int intAllowedSeatCount) {
        this.intAllowedSeatCount = intAllowedSeatCount;
    }

    public int getIntConsumedSeatCount() {
        return intConsumedSeatCount;
    }

    public void setIntConsumedSeatCount(int intConsumedSeatCount) {
        this.intConsumedSeatCount = intConsumedSeatCount;
    }

    public int getIntFlatSaleId() {
        return intFlatSaleId;
    }

    public void setIntFlatSaleId(int intFlatSaleId) {
        this.intFlatSaleId = intFlatSaleId;
    }

    /**
     * Delegates to Object.equals, so two instances are equal only when they are the same object.
     * Two instances with identical fields are not equal, and List contains or remove matches only
     * that exact instance.
     */
    @Override
    public boolean equals(Object obj) {
        return super.equals(obj);
    }
}
