/*
 * Row bean for an expense report: id, date, time, item, quantity, cost, value and approval status,
 * every one stored as text. No field is parsed or checked, so strItemValue is not computed from
 * strQty and strItemCost; each holds only what its setter was given.
 */
package com.dorrito.pos.office.pos.model;

public class PosExpenseReport {

	/**
	 * All null until set; numbers such as "2" and "150" stay strings here.
	 */
	private String strId, strDate, strTime, strItem, strQty, strItemCost, strItemValue, strApprovalStatus;

	public String getStrId() {
		return strId;
	}

	public void setStrId(String strId) {
		this.strId = strId;
	}

	public String getStrDate() {
		return strDate;
	}

	public void setStrDate(String strDate) {
		this.strDate = strDate;
	}

	public String getStrTime() {
		return strTime;
	}

	public void setStrTime(String strTime) {
		this.strTime = strTime;
	}

	public String getStrItem() {
		return strItem;
	}

	public void setStrItem(String strItem) {
		this.strItem = strItem;
	}

	public String getStrQty() {
		return strQty;
	}

	public void setStrQty(String strQty) {
		this.strQty = strQty;
	}

	public String getStrItemCost() {
		return strItemCost;
	}

	public void setStrItemCost(String strItemCost) {
		this.strItemCost = strItemCost;
	}

	public String getStrItemValue() {
		return strItemValue;
	}

	public void setStrItemValue(String strItemValue) {
		this.strItemValue = strItemValue;
	}

	public String getStrApprovalStatus() {
		return strApprovalStatus;
	}

	/**
	 * The status is free text, and no set of allowed values is enforced.
	 */
	public void setStrApprovalStatus(String strApprovalStatus) {
		this.strApprovalStatus = strApprovalStatus;
	}
	
	
}
