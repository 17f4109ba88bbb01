/*
 * Holds one row of a passenger list for a trip. The row covers booking and ticket identifiers,
 * passenger contact, bus and route, times, seat, check-in state, money totals, currency, print
 * count, status and payment details. In this serializable bean every accessor touches only its own
 * field, so totals, times and ids are stored as given and never cross-checked. Fields keep Java
 * defaults until a caller sets them.
 */
package com.dorrito.pos.office.model;

import java.io.Serializable;

/**
 * Serializable without a declared serialVersionUID, so the runtime computes one from the class
 * shape, and any change to the fields stops earlier serialized forms from reading back.
 */
public class PassengerManifest implements Serializable {

    /**
     * The int booking id and the String fields strBookingReference and strTicketId are three
     * separate values, and none is built from another here.
     */
    private int intBookingId;
    private String strTicketId;
    private String strPassengerName;
    private String strContactNumber;
    private String strTripCode;
    private String strBusTitle;
    private String strBoardingPoint;
    private String strDroppingPoint;
    /**
     * Pick-up, drop, booking and travel times are Strings, so no format, time zone or ordering is
     * enforced. A drop time earlier than the pick-up time is stored as it stands.
     */
    private String strPickUpTime;
    private String strDropTime;
    private String strSeatNumber;
    /**
     * Check-in and check-out are plain ints that default to 0, and no rule ties one to the other.
     */
    private int intCheckIn;
    private int intCheckOut;
    private String strSource;
    private String strDestination;
    private String strBookingReference;
    private String strBookingDateTime;
    /**
     * Subtotal, total and discount are Strings, while fltLuggageTotal and fltVoucherAmount are
     * floats, and no method combines them. strTotal therefore keeps whatever text was set, even
     * after the discount or luggage total changes.
     */
    private String strSubTotal;
    private String strTotal;
    private String strDiscount;
    private String strTravelDateTime;
    /**
     * The currency id and title are independent fields, so changing intCurrencyId leaves
     * strCurrencyTitle as it was.
     */
    private int intCurrencyId;
    private String strCurrencyTitle;
    /**
     * Stored as given, because nothing here counts prints. A caller must read the value, add one
     * and set the result.
     */
    private int intPrintCount;
    /**
     * Kept apart from strBookingDateTime, and the two can disagree because neither is derived from
     * the other.
     */
    private String strBookingTime;
    /**
     * A float, so sums carry binary rounding: adding 0.1f ten times gives about 1.0000001 rather
     * than exactly 1.
     */
    private float fltLuggageTotal;
    private String strStatus;
    private float fltVoucherAmount;
    /**
     * boolSchedule and boolStaffSeat default to false and change only through their setters, which
     * store the flag with no other effect.
     */
    private boolean boolSchedule;
    private String strPaymentMethod;
    private boolean boolStaffSeat;

    public int getIntBookingId() {
        return intBookingId;
    }

    public void setIntBookingId(int intBookingId) {
        this.intBookingId = intBookingId;
    }

    public String getStrTicketId() {
        return strTicketId;
    }

    public void setStrTicketId(String strTicketId) {
        this.strTicketId = strTicketId;
    }

    public String getStrPassengerName() {
        return strPassengerName;
    }

    public void setStrPassengerName(String strPassengerName) {
        this.strPassengerName = strPassengerName;
    }

    public String getStrContactNumber() {
        return strContactNumber;
    }

    public void setStrContactNumber(String strContactNumber) {
        this.strContactNumber = strContactNumber;
    }

    public String getStrTripCode() {
        return strTripCode;
    }

    public void setStrTripCode(String strTripCode) {
        this.strTripCode = strTripCode;
    }

    public String getStrBusTitle() {
        return strBusTitle;
    }

    public void setStrBusTitle(String strBusTitle) {
        this.strBusTitle = strBusTitle;
    }

    public String getStrBoardingPoint() {
        return strBoardingPoint;
    }

    public void setStrBoardingPoint(String strBoardingPoint) {
        this.strBoardingPoint = strBoardingPoint;
    }

    public String getStrDroppingPoint() {
        return strDroppingPoint;
    }

    public void setStrDroppingPoint(String strDroppingPoint) {
        this.strDroppingPoint = strDroppingPoint;
    }

    public String getStrPickUpTime() {
        return strPickUpTime;
    }

    public void setStrPickUpTime(String strPickUpTime) {
        this.strPickUpTime = strPickUpTime;
    }

    public String getStrDropTime() {
        return strDropTime;
    }

    public void setStrDropTime(String strDropTime) {
        this.strDropTime = strDropTime;
    }

    public String getStrSeatNumber() {
        return strSeatNumber;
    }

    public void setStrSeatNumber(String strSeatNumber) {
        this.strSeatNumber = strSeatNumber;
    }

    public int getIntCheckIn() {
        return intCheckIn;
    }

    public void setIntCheckIn(int intCheckIn) {
        this.intCheckIn = intCheckIn;
    }

    public int getIntCheckOut() {
        return intCheckOut;
    }

    public void setIntCheckOut(int intCheckOut) {
        this.intCheckOut = intCheckOut;
    }

    public String getStrSource() {
        return strSource;
    }

    public void setStrSource(String strSource) {
        this.strSource = strSource;
    }

    public String getStrDestination() {
        return strDestination;
    }

    public void setStrDestination(String strDestination) {
        this.strDestination = strDestination;
    }

    public String getStrBookingReference() {
        return strBookingReference;
    }

    public void setStrBookingReference(String strBookingReference) {
        this.strBookingReference = strBookingReference;
    }

    public String getStrBookingDateTime() {
        return strBookingDateTime;
    }

    public void setStrBookingDateTime(String strBookingDateTime) {
        this.strBookingDateTime = strBookingDateTime;
    }

    public String getStrSubTotal() {
        return strSubTotal;
    }

    public void setStrSubTotal(String strSubTotal) {
        this.strSubTotal = strSubTotal;
    }

    public String getStrTotal() {
        return strTotal;
    }

    public void setStrTotal(String strTotal) {
        this.strTotal = strTotal;
    }

    public String getStrDiscount() {
        return strDiscount;
    }

    public void setStrDiscount(String strDiscount) {
        this.strDiscount = strDiscount;
    }

    public String getStrTravelDateTime() {
        return strTravelDateTime;
    }

    public void setStrTravelDateTime(String strTravelDateTime) {
        this.strTravelDateTime = strTravelDateTime;
    }

    public int getIntCurrencyId() {
        return intCurrencyId;
    }

    public void setIntCurrencyId(int intCurrencyId) {
        this.intCurrencyId = intCurrencyId;
    }

    public String getStrCurrencyTitle() {
        return strCurrencyTitle;
    }

    public void setStrCurrencyTitle(String strCurrencyTitle) {
        this.strCurrencyTitle = strCurrencyTitle;
    }

    public int getIntPrintCount() {
        return intPrintCount;
    }

    public void setIntPrintCount(int intPrintCount) {
        this.intPrintCount = intPrintCount;
    }

    public String getStrBookingTime() {
        return strBookingTime;
    }

    public void setStrBookingTime(String strBookingTime) {
        this.strBookingTime = strBookingTime;
    }

    public float getFltLuggageTotal() {
        return fltLuggageTotal;
    }

    public void setFltLuggageTotal(float fltLuggageTotal) {
        this.fltLuggageTotal = fltLuggageTotal;
    }

    public String getStrStatus() {
        return strStatus;
    }

    public void setStrStatus(String strStatus) {
        this.strStatus = strStatus;
    }

    public float getFltVoucherAmount() {
        return fltVoucherAmount;
    }

    public void setFltVoucherAmount(float fltVoucherAmount) {
        this.fltVoucherAmount = fltVoucherAmount;
    }

    public boolean isBoolSchedule() {
        return boolSchedule;
    }

    public void setBoolSchedule(boolean boolSchedule) {
        this.boolSchedule = boolSchedule;
    }

    public String getStrPaymentMethod() {
        return strPaymentMethod;
    }

    public void setStrPaymentMethod(String strPaymentMethod) {
        this.strPaymentMethod = strPaymentMethod;
    }

    public boolean isBoolStaffSeat() {
        return boolStaffSeat;
    }

    public void setBoolStaffSeat(boolean boolStaffSeat) {
        this.boolStaffSeat = boolStaffSeat;
    }
}
