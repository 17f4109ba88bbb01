/*
 * One line of a loading sheet: the parcel and item details, sender and receiver contacts, who
 * loaded it, the route, dispatch date, pick-up and drop points, and a currency name. Price, cost,
 * quantity and weight are all held as text, and none is derived from another, so strItemCost is
 * not checked against strItemPerUnitPrice and strItemQty. intItemNumber and boolStatus are the
 * only non-text fields, and they default to 0 and false.
 */
package com.dorrito.pos.office.pos.model;

public class PosLoadingSheet {

	/**
	 * Every string starts as null, and no setter checks for null or empty input.
	 */
	private String strParcelId,strItemName,strItemType,strItemPerUnitPrice,strItemCost,strItemClass,strItemQty,strItemWeight,strSenderName,strSenderPhone,strReceiverName,strReceiverPhone,strLoadedBy, strSource, strDestination, strDispatchedDate, strPickUpLocation, strDropLocation, strCurrencyName;
	/**
	 * The only int field; it reads 0 until setIntItemNumber runs.
	 */
	private int intItemNumber;
	private boolean boolStatus;
	
	public int getIntItemNumber() {
		return intItemNumber;
	}
	
	public void setIntItemNumber(int intItemNumber) {
		this.intItemNumber = intItemNumber;
	}
	
	public String getStrParcelId() {
		return strParcelId;
	}

	public void setStrParcelId(String strParcelId) {
		this.strParcelId = strParcelId;
	}

	public String getStrItemName() {
		return strItemName;
	}

	public void setStrItemName(String strItemName) {
		this.strItemName = strItemName;
	}

	public String getStrItemType() {
		return strItemType;
	}

	public void setStrItemType(String strItemType) {
		this.strItemType = strItemType;
	}

	public String getStrItemPerUnitPrice() {
		return strItemPerUnitPrice;
	}

	/**
	 * The unit price is text, for example "250"; multiplying it by a quantity of "4" would need
	 * both parsed, which nothing here does.
	 */
	public void setStrItemPerUnitPrice(String strItemPerUnitPrice) {
		this.strItemPerUnitPrice = strItemPerUnitPrice;
	}

	public String getStrItemCost() {
		return strItemCost;
	}

	/**
	 * Stored independently of the unit price and quantity.
	 */
	public void setStrItemCost(String strItemCost) {
		this.strItemCost = strItemCost;
	}

	public String getStrItemClass() {
		return strItemClass;
	}

	public void setStrItemClass(String strItemClass) {
		this.strItemClass = strItemClass;
	}

	public String getStrItemQty() {
		return strItemQty;
	}

	/**
	 * The quantity is kept as text, so equals treats "3" and "03" as different values.
	 */
	public void setStrItemQty(String strItemQty) {
		this.strItemQty = strItemQty;
	}

	public String getStrItemWeight() {
		return strItemWeight;
	}

	public void setStrItemWeight(String strItemWeight) {
		this.strItemWeight = strItemWeight;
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

	public String getStrLoadedBy() {
		return strLoadedBy;
	}

	public void setStrLoadedBy(String strLoadedBy) {
		this.strLoadedBy = strLoadedBy;
	}

	/**
	 * Source and destination are plain names; the pick-up and drop locations are separate fields
	 * and are not derived from them.
	 */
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

	public String getStrDispatchedDate() {
		return strDispatchedDate;
	}

	public void setStrDispatchedDate(String strDispatchedDate) {
		this.strDispatchedDate = strDispatchedDate;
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

	/**
	 * Defaults to false, so a sheet line that never passed through setBoolStatus reads as false.
	 */
	public boolean isBoolStatus() {
		return boolStatus;
	}

	public void setBoolStatus(boolean boolStatus) {
		this.boolStatus = boolStatus;
	}

	public String getStrCurrencyName() {
		return strCurrencyName;
	}

	/**
	 * The currency is carried by name only, with no id, unlike PosPassengerManifest, which also
	 * carries intCurrencyId.
	 */
	public void setStrCurrencyName(String strCurrencyName) {
		this.strCurrencyName = strCurrencyName;
	}
	
	
	
}
