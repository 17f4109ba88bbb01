/*
 * Carries one passenger's seat, personal and price details as a mutable bean whose accessors each
 * read or write a single field. Unlike Parcel and PassengerManifest, it does not implement
 * Serializable, so passing it to Java object serialization throws NotSerializableException.
 */
package com.dorrito.pos.office.model;

public class PassengerInfo {
    /**
     * The seat id and the seat name are independent, and setting one never updates the other.
     */
    private int intSeatId;
    private String strSeatName;
    private String strName;
    private String strLastName;
    private String strCountryCode;
    private String strMobile;
    /**
     * Age defaults to 0 when never set, and that cannot be told apart from an age of 0 passed in.
     */
    private int intAge;
    private String strGender;
    private String strIdNumber;
    /**
     * The ticket, flat and actual prices are separate floats, and none is derived from another. A
     * float keeps about seven significant digits, so 1234567.89, for example, is stored as
     * 1234567.875.
     */
    private float fltTicketPrice;
    private float fltFlatPrice;
    private float fltActualPrice;
    /**
     * intFlatSaleId and intTicketFlatSaleId are two distinct fields, and nothing copies one into
     * the other, so a caller must fill whichever one its reader expects.
     */
    private int intFlatSaleId;
    private String strSeatType;
    private int intTicketFlatSaleId;

    public int getIntSeatId() {
        return intSeatId;
    }

    public void setIntSeatId(int intSeatId) {
        this.intSeatId = intSeatId;
    }

    public String getStrSeatName() {
        return strSeatName;
    }

    public void setStrSeatName(String strSeatName) {
        this.strSeatName = strSeatName;
    }

    public String getStrName() {
        return strName;
    }

    public void setStrName(String strName) {
        this.strName = strName;
    }

    public String getStrLastName() {
        return strLastName;
    }

    public void setStrLastName(String strLastName) {
        this.strLastName = strLastName;
    }

    public String getStrCountryCode() {
        return strCountryCode;
    }

    public void setStrCountryCode(String strCountryCode) {
        this.strCountryCode = strCountryCode;
    }

    public String getStrMobile() {
        return strMobile;
    }

    public void setStrMobile(String strMobile) {
        this.strMobile = strMobile;
    }

    public int getIntAge() {
        return intAge;
    }

    public void setIntAge(int intAge) {
        this.intAge = intAge;
    }

    public String getStrGender() {
        return strGender;
    }

    public void setStrGender(String strGender) {
        this.strGender = strGender;
    }

    public String getStrIdNumber() {
        return strIdNumber;
    }

    public void setStrIdNumber(String strIdNumber) {
        this.strIdNumber = strIdNumber;
    }

    public float getFltTicketPrice() {
        return fltTicketPrice;
    }

    public void setFltTicketPrice(float fltTicketPrice) {
        this.fltTicketPrice = fltTicketPrice;
    }

    public float getFltFlatPrice() {
        return fltFlatPrice;
    }

    public void setFltFlatPrice(float fltFlatPrice) {
        this.fltFlatPrice = fltFlatPrice;
    }

    public float getFltActualPrice() {
        return fltActualPrice;
    }

    public void setFltActualPrice(float fltActualPrice) {
        this.fltActualPrice = fltActualPrice;
    }

    public int getIntFlatSaleId() {
        return intFlatSaleId;
    }

    public void setIntFlatSaleId(int intFlatSaleId) {
        this.intFlatSaleId = intFlatSaleId;
    }

    public String getStrSeatType() {
        return strSeatType;
    }

    public void setStrSeatType(String strSeatType) {
        this.strSeatType = strSeatType;
    }

    public int getIntTicketFlatSaleId() {
        return intTicketFlatSaleId;
    }

    public void setIntTicketFlatSaleId(int intTicketFlatSaleId) {
        this.intTicketFlatSaleId = intTicketFlatSaleId;
    }
}
