/*
 * One expense category with an id, a title and type text; its toString returns the title for
 * display.
 */
package com.dorrito.pos.office.pos.model;

public class PosExpenseType {

	private String strId,strExpenseTitle,strExpenseType;

	public String getStrId() {
		return strId;
	}

	public void setStrId(String strId) {
		this.strId = strId;
	}

	public String getStrExpenseTitle() {
		return strExpenseTitle;
	}

	public void setStrExpenseTitle(String strExpenseTitle) {
		this.strExpenseTitle = strExpenseTitle;
	}

	public String getStrExpenseType() {
		return strExpenseType;
	}

	public void setStrExpenseType(String strExpenseType) {
		this.strExpenseType = strExpenseType;
	}

	/**
	 * Calls toString on strExpenseTitle directly, so the title must be set first; with a null
	 * title this throws NullPointerException.
	 */
	@Override
	public String toString() {
		return strExpenseTitle.toString();
	}
	
}
