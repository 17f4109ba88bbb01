/*
 * Holds one parcel booking as a serializable value object, with sender and receiver details,
 * route, amounts, payment and status fields, and the list of ParcelItem entries it carries. Each
 * accessor only reads or writes its own field, so nothing here derives, validates or keeps a value
 * in step with another. A caller that changes one amount or status must update the related fields
 * itself. Fields hold Java defaults (0, false, null) until set, and the item list is shared by
 * reference.
 */
package com.dorrito.pos.office.model;

import java.io.Serializable;
import java.util.List;

/**
 * Implements Serializable with no serialVersionUID of its own, so the runtime derives one from the
 * class shape, and adding, removing or retyping a field changes it so that earlier serialized
 * forms no longer read back. Serializing a Parcel also needs the list in arrobjParcelItems, and
 * each ParcelItem in it, to be serializable.
 */
public class Parcel implements Serializable {
    /**
     * Numeric id that stays 0 until set; strBookingId is a separate String and is not derived from
     * it.
     */
    private int intId;
    private String strBookingId;
    private String strSenderName;
    private String strSenderPhone;
    private String strReceiverName;
    private String strReceiverPhone;
    private String strBookingDate;
    private String strSourceCity;
    private String strDestinationCity;
    private String strPickUpLocation;
    private String strDropLocation;
    /**
     * The five amount fields down to strGrandTotal are Strings, so nothing here parses, adds or
     * rounds them. Setting strSubTotal or strDiscount leaves strGrandTotal as it was, and any text
     * is accepted, including null or an empty string.
     */
    private String strSubTotal;
    private String strTax;
    private String strDiscount;
    private String strVoucherAmount;
    private String strGrandTotal;
    private String strBookingLocation;
    private String strBookedType;
    private String strPaymentMethod;
    private String strPaymentStatus;
    /**
     * The field holds the caller's list reference itself, and neither the setter nor the getter
     * makes a copy. Adding to the list returned by getArrobjParcelItems therefore changes this
     * parcel's items. The field is null until set, so code that iterates it must check first.
     */
    private List<ParcelItem> arrobjParcelItems;
    private String strCurrencyType;
    private String strPickUpDate;
    /**
     * A plain counter with no increment logic, because setIntPrintCount stores whatever is passed.
     * To record a reprint, a caller must read the count, add one and write it back, so 2 becomes 3
     * only when 3 is set.
     */
    private int intPrintCount;
    private String strStatus;
    /**
     * The field name starts with a capital letter, and its accessors are isCodPaid and setCodPaid.
     * The setter's parameter codPaid differs from the field only in case, which lets its bare
     * assignment reach this field without this.
     */
    private boolean CodPaid;
    private String strSecurityCode;
    /**
     * The source and destination ids sit beside strSourceCity and strDestinationCity with no link
     * between the pairs, so changing an id leaves the city text unchanged, and the reverse holds
     * too.
     */
    private int intSourceId;
    private int intDestinationId;
    private String strESDSign;

    public int getIntId() {
        return intId;
    }

    public void setIntId(int intId) {
        this.intId = intId;
    }

    public String getStrBookingId() {
        return strBookingId;
    }

    public void setStrBookingId(String strBookingId) {
        this.strBookingId = strBookingId;
    }

    public String getStrSenderName() {
        return strSenderName;
    }

    public void setStrSenderName(String strSenderName) {
        this.strSenderName = strSenderName;
    }

    public String getStrSenderPhone() {
        return strSenderPhone;
    }

    public void setStrSenderPhone(String strSenderPhone) {
        this.strSenderPhone = strSenderPhone;
    }

    public String getStrReceiverName() {
        return strReceiverName;
    }

    public void setStrReceiverName(String strReceiverName) {
        this.strReceiverName = strReceiverName;
    }

    public String getStrReceiverPhone() {
        return strReceiverPhone;
    }

    public void setStrReceiverPhone(String strReceiverPhone) {
        this.strReceiverPhone = strReceiverPhone;
    }

    public String getStrBookingDate() {
        return strBookingDate;
    }

    public void setStrBookingDate(String strBookingDate) {
        this.strBookingDate = strBookingDate;
    }

    public String getStrSourceCity() {
        return strSourceCity;
    }

    public void setStrSourceCity(String strSourceCity) {
        this.strSourceCity = strSourceCity;
    }

    public String getStrDestinationCity() {
        return strDestinationCity;
    }

    public void setStrDestinationCity(String strDestinationCity) {
        this.strDestinationCity = strDestinationCity;
    }

    public String getStrPickUpLocation() {
        return strPickUpLocation;
    }

    public void setStrPickUpLocation(String strPickUpLocation) {
        this.strPickUpLocation = strPickUpLocation;
    }

    public String getStrDropLocation() {
        return strDropLocation;
    }

    public void setStrDropLocation(String strDropLocation) {
        this.strDropLocation = strDropLocation;
    }

    public String getStrSubTotal() {
        return strSubTotal;
    }

    public void setStrSubTotal(String strSubTotal) {
        this.strSubTotal = strSubTotal;
    }

    public String getStrTax() {
        return strTax;
    }

    public void setStrTax(String strTax) {
        this.strTax = strTax;
    }

    public String getStrDiscount() {
        return strDiscount;
    }

    public void setStrDiscount(String strDiscount) {
        this.strDiscount = strDiscount;
    }

    public String getStrVoucherAmount() {
        return strVoucherAmount;
    }

    public void setStrVoucherAmount(String strVoucherAmount) {
        this.strVoucherAmount = strVoucherAmount;
    }

    public String getStrGrandTotal() {
        return strGrandTotal;
    }

    public void setStrGrandTotal(String strGrandTotal) {
        this.strGrandTotal = strGrandTotal;
    }

    public String getStrBookingLocation() {
        return strBookingLocation;
    }

    public void setStrBookingLocation(String strBookingLocation) {
        this.strBookingLocation = strBookingLocation;
    }

    public String getStrBookedType() {
        return strBookedType;
    }

    public void setStrBookedType(String strBookedType) {
        this.strBookedType = strBookedType;
    }

    public String getStrPaymentMethod() {
        return strPaymentMethod;
    }

    public void setStrPaymentMethod(String strPaymentMethod) {
        this.strPaymentMethod = strPaymentMethod;
    }

    public String getStrPaymentStatus() {
        return strPaymentStatus;
    }

    public void setStrPaymentStatus(String strPaymentStatus) {
        this.strPaymentStatus = strPaymentStatus;
    }

    public List<ParcelItem> getArrobjParcelItems() {
        return arrobjParcelItems;
    }

    public void setArrobjParcelItems(List<ParcelItem> arrobjParcelItems) {
        this.arrobjParcelItems = arrobjParcelItems;
    }

    public String getStrCurrencyType() {
        return strCurrencyType;
    }

    public void setStrCurrencyType(String strCurrencyType) {
        this.strCurrencyType = strCurrencyType;
    }

    public String getStrPickUpDate() {
        return strPickUpDate;
    }

    public void setStrPickUpDate(String strPickUpDate) {
        this.strPickUpDate = strPickUpDate;
    }

    public int getIntPrintCount() {
        return intPrintCount;
    }

    public void setIntPrintCount(int intPrintCount) {
        this.intPrintCount = intPrintCount;
    }

    public String getStrStatus() {
        return strStatus;
    }

    public void setStrStatus(String strStatus) {
        this.strStatus = strStatus;
    }

    public boolean isCodPaid() {
        return CodPaid;
    }

    public void setCodPaid(boolean codPaid) {
        CodPaid = codPaid;
    }

    public String getStrSecurityCode() {
        return strSecurityCode;
    }

    public void setStrSecurityCode(String strSecurityCode) {
        this.strSecurityCode = strSecurityCode;
    }

    public int getIntSourceId() {
        return intSourceId;
    }

    public void setIntSourceId(int intSourceId) {
        this.intSourceId = intSourceId;
    }

    public int getIntDestinationId() {
        return intDestinationId;
    }

    public void setIntDestinationId(int intDestinationId) {
        this.intDestinationId = intDestinationId;
    }

    public String getStrESDSign() {
        return strESDSign;
    }

    public void setStrESDSign(String strESDSign) {
        this.strESDSign = strESDSign;
    }
}
