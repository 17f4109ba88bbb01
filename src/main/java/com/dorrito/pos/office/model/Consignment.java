/*
 * Describes one consignment entry: class type and weight as text; item quantity, unit price, total
 * and value as ints; view and clearance flags; a bus link; an item id and type; and an optional
 * list of items. The constructors only preset a few fields. Prices are never calculated here, so
 * intTotalPrice is whatever the caller sets, not quantity times price. Every other accessor just
 * stores or returns its field.
 */
package com.dorrito.pos.office.model;

import java.util.List;

public class Consignment 
{
	/**
	 * Weight is text, so "0" from the shuttle constructor is a string, not a number.
	 */
	private String strClassType,strWeight;
	/**
	 * The amounts are ints, so no fractional price can be held. All start at 0 unless set.
	 */
	private int intItemQuantity,intItemPrice,intTotalPrice,intItemValue;
	private boolean boolFixedViewType;
	/**
	 * The boolean and the int clearance are stored separately, and no code here links one to the
	 * other.
	 */
	private boolean boolClearance;
	private int intClearance;
	private int intBusMasterId;
	private String strBusNumber;
	private int intConsignmentItemId;
	private String strConsignmentItemType;
	private String strConsignmentType;
	
	/**
	 * Null until set. The setter keeps the caller's list rather than a copy.
	 */
	private List<ConsignmentItem> arrobjConsignmentItems;
	
	public Consignment()
	{
		
	}

	/**
	 * Sets quantity and the two flags and zeroes the clearance count. Class type, weight and
	 * consignment type stay null.
	 */
	public Consignment(int intItemQuantity,boolean boolFixedViewType,boolean boolClearance)
	{
		this.intItemQuantity=intItemQuantity;
		this.boolFixedViewType=boolFixedViewType;
		this.boolClearance=boolClearance;
		this.intClearance=0;
	}

    /**
     * Does what the three-argument constructor does, and when boolShuttle is true also fills class
     * "A", weight "0" and type "Shuttle". Example: new Consignment(3, true, false, true) gives
     * quantity 3, class "A", weight "0", type "Shuttle" and clearance 0. With false it matches the
     * three-argument form.
     */
    public Consignment(int intItemQuantity, boolean boolFixedViewType, boolean boolClearance,boolean boolShuttle) {
        this.intItemQuantity=intItemQuantity;
        this.boolFixedViewType=boolFixedViewType;
        this.boolClearance=boolClearance;
        this.intClearance=0;
        if(boolShuttle){
            strClassType="A";
            strWeight="0";
            strConsignmentType="Shuttle";
        }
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
	public void setIntTotalPrice(int intTotalPrice) {
		this.intTotalPrice = intTotalPrice;
	}
	public List<ConsignmentItem> getArrobjConsignmentItems() {
		return arrobjConsignmentItems;
	}
	public void setArrobjConsignmentItems(List<ConsignmentItem> arrobjConsignmentItems) {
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

	public void setBoolClearance(boolean boolClearance) {
		this.boolClearance = boolClearance;
	}

	public int getIntClearance() {
		return intClearance;
	}

	public void setIntClearance(int intClearance) {
		this.intClearance = intClearance;
	}

	public int getIntBusMasterId() {
		return intBusMasterId;
	}

	public void setIntBusMasterId(int intBusMasterId) {
		this.intBusMasterId = intBusMasterId;
	}

	public String getStrBusNumber() {
		return strBusNumber;
	}

	public void setStrBusNumber(String strBusNumber) {
		this.strBusNumber = strBusNumber;
	}

	public int getIntItemValue()
	{
		return intItemValue;
	}

	public void setIntItemValue(int intItemValue)
	{
		this.intItemValue = intItemValue;
	}
}
