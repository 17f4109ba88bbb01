/*
 * One selectable consignment item with a company id, name, type, a text price, a fixed-price
 * marker, and one whole-number price per currency code. toString gives the item name, so anything
 * that prints the object shows that name.
 */
package com.dorrito.pos.office.pos.model;

public class PosConsignmentItem {

	/**
	 * The per-currency prices are separate ints with no conversion between them; intIsFixedPrice
	 * is an int, not a boolean, so it holds whatever number the caller stores.
	 */
	private int intItemId, intCompanyId, intIsFixedPrice, intKESPrice, intUGXPrice, intTZSPrice, intRWFPrice, intSDGPrice, intBIFPrice;
	private String strItemName, strPrice, strType;
	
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

	/**
	 * This text price is kept apart from the per-currency int prices, and setting it does not
	 * update them.
	 */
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
	 * Returns the name through its getter, so an item without a name yields null here instead of
	 * throwing.
	 */
	@Override
	public String toString() {
		return getStrItemName();
	}
}
