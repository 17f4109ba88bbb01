/*
 * Plain holder for one bus entry: ids for the bus, route, vehicle and conductor, names for the
 * crew and company, departure and duration text, a seat count, a list of prices and the cities it
 * runs through. It has no logic: each setter stores its argument and each getter returns it.
 * Object fields stay null and numbers 0 or false until set. Unlike the report and banking models
 * it does not implement Serializable.
 */
package com.dorrito.pos.office.model;

import java.util.ArrayList;

public class BusList 
{
	/**
	 * intBusId and intVehicleId are separate fields, and nothing here keeps them in step.
	 */
	private int intBusId;
	private String strBusCode;
	private String strDuration;
	private String strDepartureTime;
	private int intAvailableSeats;
	/**
	 * The setter stores the caller's list itself, so later changes to that list show through
	 * getArrfltPrices. The class does not tie the number of prices to anything else.
	 */
	private ArrayList<Float> arrfltPrices;
	private String strCurrencyTitle;
	private int intRouteId;
	/**
	 * Held by reference like the prices, and null until set.
	 */
	private ArrayList<City> arrobjCities;
	private boolean boolSchedule;
	private int intVehicleId;
	private String strBusRegisterNumber;
	private String strConductorName;
	private String strDriverName;
	/**
	 * The driver id is a String while the conductor id is an int, so the two cannot be compared
	 * without converting one.
	 */
	private String strDriverId;
	private int intConductorId;
	private String strStatus;
	private String strCompanyName;
	/**
	 * This flag is kept as text, so callers must compare the string rather than test a boolean.
	 */
	private String strIsHire;
	private String strFlatPriceMessage;
	/**
	 * Both the delay date and the delay flag are Strings, null until set.
	 */
	private String strDelayDate,strDelayFlag;
	private String strDriverPhone;
	
	
	public String getStrDriverPhone() {
		return strDriverPhone;
	}
	public void setStrDriverPhone(String strDriverPhone) {
		this.strDriverPhone = strDriverPhone;
	}
	public String getStrStatus() {
		return strStatus;
	}
	public void setStrStatus(String strStatus) {
		this.strStatus = strStatus;
	}
	public String getStrConductorName() {
		return strConductorName;
	}
	public void setStrConductorName(String strConductorName) {
		this.strConductorName = strConductorName;
	}
	public String getStrDriverName() {
		return strDriverName;
	}
	public void setStrDriverName(String strDriverName) {
		this.strDriverName = strDriverName;
	}
	public String getStrDriverId() {
		return strDriverId;
	}
	public void setStrDriverId(String strDriverId) {
		this.strDriverId = strDriverId;
	}
	public int getIntConductorId() {
		return intConductorId;
	}
	public void setIntConductorId(int intConductorId) {
		this.intConductorId = intConductorId;
	}
	public int getIntVehicleId() {
		return intVehicleId;
	}
	public void setIntVehicleId(int intVehicleId) {
		this.intVehicleId = intVehicleId;
	}
	public String getStrBusRegisterNumber() {
		return strBusRegisterNumber;
	}
	public void setStrBusRegisterNumber(String strBusRegisterNumber) {
		this.strBusRegisterNumber = strBusRegisterNumber;
	}
	public boolean isBoolSchedule() {
		return boolSchedule;
	}
	public void setBoolSchedule(boolean boolSchedule) {
		this.boolSchedule = boolSchedule;
	}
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
	public ArrayList<Float> getArrfltPrices() {
		return arrfltPrices;
	}
	public void setArrfltPrices(ArrayList<Float> arrfltPrices) {
		this.arrfltPrices = arrfltPrices;
	}
	public String getStrCurrencyTitle() {
		return strCurrencyTitle;
	}
	public void setStrCurrencyTitle(String strCurrencyTitle) {
		this.strCurrencyTitle = strCurrencyTitle;
	}
	public int getIntRouteId() {
		return intRouteId;
	}
	public void setIntRouteId(int intRouteId) {
		this.intRouteId = intRouteId;
	}
	public ArrayList<City> getArrobjCities() {
		return arrobjCities;
	}
	public void setArrobjCities(ArrayList<City> arrobjCities) {
		this.arrobjCities = arrobjCities;
	}

	public String getStrIsHire() {
		return strIsHire;
	}

	public void setStrIsHire(String strIsHire) {
		this.strIsHire = strIsHire;
	}

	public String getStrFlatPriceMessage()
	{
		return strFlatPriceMessage;
	}

	public void setStrFlatPriceMessage(String strFlatPriceMessage)
	{
		this.strFlatPriceMessage = strFlatPriceMessage;
	}

	public String getStrDelayDate()
	{
		return strDelayDate;
	}

	public void setStrDelayDate(String strDelayDate)
	{
		this.strDelayDate = strDelayDate;
	}

	public String getStrDelayFlag()
	{
		return strDelayFlag;
	}

	public void setStrDelayFlag(String strDelayFlag)
	{
		this.strDelayFlag = strDelayFlag;
	}
}
