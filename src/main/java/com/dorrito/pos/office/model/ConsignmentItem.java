/*
 * Mutable holder for one item row: an int id, a name, a price kept as text, an int flag, a type
 * string, an int company id and six separate int prices. Each field sits behind a plain getter and
 * setter that stores or returns the value as given, with no validation or conversion. No method
 * links strPrice to the int price fields, or any int price to another, so a caller that changes
 * one must update the others itself. toString returns the item name.
 */
package com.dorrito.pos.office.model;

public class ConsignmentItem {

    private int intItemId;
    private String strItemName;
    private String strPrice;
    /**
     * Held as an int, not a boolean, so what a nonzero value means is left to callers; it reads 0
     * until set.
     */
    private int intIsFixedPrice;
    private String strType;
    private int intCompanyId;

    /**
     * These six int prices are independent of each other and of strPrice. Each defaults to 0, so
     * an unset price cannot be told apart from a real price of 0.
     */
    private int intKESPrice;
    private int intUGXPrice;
    private int intTZSPrice;
    private int intRWFPrice;
    private int intSDGPrice;
    private int intBIFPrice;
    public int getIntItemId() {
        return intItemId;
    }

    public void setIntItemId(int intItemId) {
        this.intItemId = intItemId;
    }

    public String getStrItemName() {
        return strItemName;
    }

    public void setStrItemName(String strItemName) {
        this.strItemName = strItemName;
    }

    public String getStrPrice() {
        return strPrice;
    }

    public void setStrPrice(String strPrice) {
        this.strPrice = strPrice;
    }

    public int getIntIsFixedPrice() {
        return intIsFixedPrice;
    }

    public void setIntIsFixedPrice(int intIsFixedPrice) {
        this.intIsFixedPrice = intIsFixedPrice;
    }

    public String getStrType() {
        return strType;
    }

    public void setStrType(String strType) {
        this.strType = strType;
    }

    public int getIntCompanyId() {
        return intCompanyId;
    }

    public void setIntCompanyId(int intCompanyId) {
        this.intCompanyId = intCompanyId;
    }

    public int getIntKESPrice() {
        return intKESPrice;
    }

    public void setIntKESPrice(int intKESPrice) {
        this.intKESPrice = intKESPrice;
    }

    public int getIntUGXPrice() {
        return intUGXPrice;
    }

    public void setIntUGXPrice(int intUGXPrice) {
        this.intUGXPrice = intUGXPrice;
    }

    public int getIntTZSPrice() {
        return intTZSPrice;
    }

    public void setIntTZSPrice(int intTZSPrice) {
        this.intTZSPrice = intTZSPrice;
    }

    public int getIntRWFPrice() {
        return intRWFPrice;
    }

    public void setIntRWFPrice(int intRWFPrice) {
        this.intRWFPrice = intRWFPrice;
    }

    public int getIntSDGPrice() {
        return intSDGPrice;
    }

    public void setIntSDGPrice(int intSDGPrice) {
        this.intSDGPrice = intSDGPrice;
    }
    public int getIntBIFPrice() {
        return intBIFPrice;
    }

    public void setIntBIFPrice(int intBIFPrice) {
        this.intBIFPrice = intBIFPrice;
    }

    /**
     * Returns the name unchanged, so it yields null when no name was set, and string concatenation
     * then shows the text null.
     */
    public String toString() {
        return getStrItemName();
    }
}
