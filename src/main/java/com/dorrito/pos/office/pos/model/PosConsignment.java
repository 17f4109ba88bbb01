/*
 * Describes a consignment being priced: its type, class, weight, quantity, unit and total prices,
 * the list of item choices, and a clearance flag with a clearance amount. Nothing here computes
 * intTotalPrice from intItemPrice and intItemQuantity; each value is only what a setter last
 * stored. The three-argument constructor starts a consignment with a quantity and both flags
 * already set.
 */
package com.dorrito.pos.office.pos.model;

import java.util.List;

public class PosConsignment {

	private String strConsignmentType, strConsignmentItemType, strClassType, strWeight;
	/**
	 * All int fields default to 0; intClearance holds a number alongside the separate
	 * boolClearance flag.
	 */
	private int intConsignmentItemId, intTotalPrice, intItemPrice, intItemQuantity, intClearance;
	/**
	 * Null until setArrobjConsignmentItems runs, whichever constructor was used.
	 */
	private List<PosConsignmentItem> arrobjConsignmentItems;
	private boolean boolFixedViewType, boolClearance;
	
	/**
	 * Leaves every field at its default: ints 0, strings and the item list null, both flags false.
	 */
	public PosConsignment() {
		
	}
	
	public PosConsignment(int intItemQuantity, boolean boolFixedViewType, boolean boolClearance) {
		this.intItemQuantity = intItemQuantity;
		this.boolFixedViewType = boolFixedViewType;
		this.boolClearance = boolClearance;
		// Matches the int default, and makes it explicit that a new consignment carries a
		// clearance amount of 0 even when boolClearance is true.
		this.intClearance = 0;
	}

	public String getStrConsignmentType() {
		return strConsignmentType;
	}

	public void setStrConsignmentType(String strConsignmentType) {
		this.strConsignmentType = strConsignmentType;
	}

	public String getStrConsignmentItemType() {
		return strConsignmentItemType;
	}

	public void setStrConsignmentItemType(String strConsignmentItemType) {
		this.strConsignmentItemType = strConsignmentItemType;
	}

	public int getIntConsignmentItemId() {
		return intConsignmentItemId;
	}

	public void setIntConsignmentItemId(int intConsignmentItemId) {
		this.intConsignmentItemId = intConsignmentItemId;
	}

	public String getStrClassType() {
		return strClassType;
	}

	public void setStrClassType(String strClassType) {
		this.strClassType = strClassType;
	}

	public String getStrWeight() {
		return strWeight;
	}

	public void setStrWeight(String strWeight) {
		this.strWeight = strWeight;
	}

	public int getIntItemQuantity() {
		return intItemQuantity;
	}

	public void setIntItemQuantity(int intItemQuantity) {
		this.intItemQuantity = intItemQuantity;
	}

	public int getIntItemPrice() {
		return intItemPrice;
	}

	public void setIntItemPrice(int intItemPrice) {
		this.intItemPrice = intItemPrice;
	}

	public int getIntTotalPrice() {
		return intTotalPrice;
	}

	/**
	 * Stored as given and not checked against the unit price and quantity; a price of 500 with a
	 * quantity of 3 does not force 1500 here.
	 */
	public void setIntTotalPrice(int intTotalPrice) {
		this.intTotalPrice = intTotalPrice;
	}

	/**
	 * Returns the stored list itself, not a copy.
	 */
	public List<PosConsignmentItem> getArrobjConsignmentItems() {
		return arrobjConsignmentItems;
	}

	public void setArrobjConsignmentItems(List<PosConsignmentItem> arrobjConsignmentItems) {
		this.arrobjConsignmentItems = arrobjConsignmentItems;
	}

	public boolean isBoolFixedViewType() {
		return boolFixedViewType;
	}

	public void setBoolFixedViewType(boolean boolFixedViewType) {
		this.boolFixedViewType = boolFixedViewType;
	}

	public boolean isBoolClearance() {
		return boolClearance;
	}

	/**
	 * Changes only the flag; intClearance keeps its value.
	 */
	public void setBoolClearance(boolean boolClearance) {
		this.boolClearance = boolClearance;
	}

	public int getIntClearance() {
		return intClearance;
	}

	public void setIntClearance(int intClearance) {
		this.intClearance = intClearance;
	}

}
