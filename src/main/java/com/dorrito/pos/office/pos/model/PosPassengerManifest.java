/*
 * One passenger entry on a manifest: ticket and booking references, contact and nationality, trip,
 * bus, route, boarding and dropping points with their times, seat, money totals, currency,
 * check-in and check-out markers, a print count and a staff flag. Money amounts are text except
 * the float luggage total, and none is computed from another. All strings start null, the ints 0,
 * the float 0.0 and boolStaff false.
 */
package com.dorrito.pos.office.pos.model;

public class PosPassengerManifest {
	/**
	 * Defaults to false, so an entry reads as non-staff unless setBoolStaff(true) is called.
	 */
	private boolean boolStaff;
	/**
	 * The booking date-time, the separate booking time, and the pick-up, drop and departure times
	 * are all kept as unparsed text.
	 */
	private String strPassengerName, strTicketId,strSubTotal, strTotal, strDiscount, strBookingDateTime, strBusTitle, strTripCode, strSource, strDestination, strBookingReference, strContactNumber, strNationality, strBoardingPoint, strPickUpTime, strDroppingPoint, strDropTime, strSeatNumber, strBookingTime, strDepartureTime, strCurrencyTitle;
	/**
	 * Check-in and check-out are ints rather than booleans, so callers may store any number; both
	 * default to 0.
	 */
	private int intCheckIn, intCheckOut, intCurrencyId, intPrintCount;
	/**
	 * The only money value held as a number; a float cannot hold every decimal exactly, and 0.1f,
	 * for example, is stored as about 0.100000001.
	 */
	private float fltLuggageTotal;
	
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

	public String getStrNationality() {
		return strNationality;
	}

	public void setStrNationality(String strNationality) {
		this.strNationality = strNationality;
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

	/**
	 * Stored as given: a sub-total of "1000" and a discount of "100" do not make this "900" unless
	 * the caller sets it.
	 */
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

	/**
	 * A numeric currency id kept beside strCurrencyTitle; the two are set separately and never
	 * checked against each other.
	 */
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

	/**
	 * Replaces the count outright; nothing here increments it, so a caller recording one more
	 * print must read the value, add one and set it back.
	 */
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

	/**
	 * A float argument such as 1500.5f is stored as is, with no rounding.
	 */
	public void setFltLuggageTotal(float fltLuggageTotal) {
		this.fltLuggageTotal = fltLuggageTotal;
	}

	public String getStrDepartureTime() {
		return strDepartureTime;
	}

	public void setStrDepartureTime(String strDepartureTime) {
		this.strDepartureTime = strDepartureTime;
	}

	public boolean isBoolStaff() {
		return boolStaff;
	}

	public void setBoolStaff(boolean boolStaff) {
		this.boolStaff = boolStaff;
	}
	
	
}
