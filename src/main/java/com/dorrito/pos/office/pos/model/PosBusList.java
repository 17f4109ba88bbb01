/*
 * Holds one bus offer as a plain bean: an identifier, the company name, code, duration and
 * departure time as text, a seat count, a list of prices and a currency title. Every field starts
 * at Java's default (0 or null) until its setter runs, and no setter checks or converts its value.
 */
package com.dorrito.pos.office.pos.model;

import java.util.ArrayList;

public class PosBusList {

	 private int intBusId;
	 private String strCompanyName,strBusCode,strDuration,strDepartureTime;
	 private int intAvailableSeats;
	 /**
	  * A boxed Float list, so entries may be null; the field itself stays null until
	  * setArrfltPrices is called.
	  */
	 private ArrayList<Float> arrfltPrices;
	 private String strCurrencyTitle;
	
	public int getIntBusId() {
		return intBusId;
	}
	public void setIntBusId(int intBusId) {
		this.intBusId = intBusId;
	}
	public String getStrCompanyName() {
		return strCompanyName;
	}
	public void setStrCompanyName(String strCompanyName) {
		this.strCompanyName = strCompanyName;
	}
	public String getStrBusCode() {
		return strBusCode;
	}
	public void setStrBusCode(String strBusCode) {
	
		this.strBusCode = strBusCode;
	}
	public String getStrDuration() {
		return strDuration;
	}
	public void setStrDuration(String strDuration) {
		this.strDuration = strDuration;
	}
	
	public String getStrDepartureTime() {
		return strDepartureTime;
	}
	public void setStrDepartureTime(String strDepartureTime) {
		this.strDepartureTime = strDepartureTime;
	}
	public int getIntAvailableSeats() {
		return intAvailableSeats;
	}
	public void setIntAvailableSeats(int intAvailableSeats) {
		this.intAvailableSeats = intAvailableSeats;
	}
	/**
	 * Returns the stored list itself, so changes the caller makes to it show up in this object.
	 */
	public ArrayList<Float> getArrfltPrices() {
		return arrfltPrices;
	}
	/**
	 * Keeps the caller's list by reference rather than copying it.
	 */
	public void setArrfltPrices(ArrayList<Float> arrfltPrices) {
		this.arrfltPrices = arrfltPrices;
	}
	public String getStrCurrencyTitle() {
		return strCurrencyTitle;
	}

	public void setStrCurrencyTitle(String strCurrencyTitle) {
		this.strCurrencyTitle = strCurrencyTitle;
	}
	
}
