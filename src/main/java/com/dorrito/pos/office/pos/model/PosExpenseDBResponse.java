/*
 * Holds the reply for an expense operation: an id, an expense type and a message, all as text and
 * all null until set.
 */
package com.dorrito.pos.office.pos.model;

public class PosExpenseDBResponse {

	private String strId, strExepenseType, strMessage;

	public String getStrId() {
		return strId;
	}

	public void setStrId(String strId) {
		this.strId = strId;
	}

	/**
	 * The property name is spelled Exepense, so code that refers to it by name must use that exact
	 * spelling.
	 */
	public String getStrExepenseType() {
		return strExepenseType;
	}

	public void setStrExepenseType(String strExepenseType) {
		this.strExepenseType = strExepenseType;
	}

	public String getStrMessage() {
		return strMessage;
	}

	public void setStrMessage(String strMessage) {
		this.strMessage = strMessage;
	}

}
