/*
 * Row bean for a consignment report: the id, booking date, time and parcel number as text, and the
 * parcel quantity and value as ints. No values are derived; each getter returns what its setter
 * stored, or null or 0 if it was never set.
 */
package com.dorrito.pos.office.pos.model;

public class PosConsignmentReport {
	/**
	 * The id is text here, unlike the int ids in beans such as PosBusList.
	 */
	private String strId, strBookingDate, strTime, strParcelNumber;
	private int intParcelQuantity,intParcelValue;
	
	public String getStrId() {
		return strId;
	}
	public void setStrId(String strId) {
		this.strId = strId;
	}
	public String getStrBookingDate() {
		return strBookingDate;
	}
	public void setStrBookingDate(String strBookingDate) {
		this.strBookingDate = strBookingDate;
	}
	public String getStrTime() {
		return strTime;
	}
	public void setStrTime(String strTime) {
		this.strTime = strTime;
	}
	public String getStrParcelNumber() {
		return strParcelNumber;
	}
	public void setStrParcelNumber(String strParcelNumber) {
		this.strParcelNumber = strParcelNumber;
	}
	public int getIntParcelQuantity() {
		return intParcelQuantity;
	}
	public void setIntParcelQuantity(int intParcelQuantity) {
		this.intParcelQuantity = intParcelQuantity;
	}
	public int getIntParcelValue() {
		return intParcelValue;
	}
	/**
	 * A whole-number value, so a caller must round any fraction before storing it.
	 */
	public void setIntParcelValue(int intParcelValue) {
		this.intParcelValue = intParcelValue;
	}
	
	
}
