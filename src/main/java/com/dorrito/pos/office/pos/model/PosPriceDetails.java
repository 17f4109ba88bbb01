/*
 * A price with its currency id, currency type text and an integer tax value; equals is declared
 * but compares by identity.
 */
package com.dorrito.pos.office.pos.model;

public class PosPriceDetails {
	private int intCurrencyId, tax;
	private float fltPrice;
	private String strCurrencyType;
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
	/**
	 * Delegates to Object.equals, so two instances with the same currency, price and tax are
	 * unequal unless they are the same object; hashCode stays Object's, which keeps the two
	 * consistent.
	 */
	@Override
	public boolean equals(Object obj) {
		return super.equals(obj);
	}
	
	
}
