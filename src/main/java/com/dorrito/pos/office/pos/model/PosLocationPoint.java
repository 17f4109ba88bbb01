/*
 * A named location with an id and a time string; toString returns the name, so printing the object
 * shows it.
 */
package com.dorrito.pos.office.pos.model;

public class PosLocationPoint {
	
	private String strLocationName, strTime;
	private int intId;

	public int getIntId() {
		return intId;
	}

	public void setIntId(int intId) {
		this.intId = intId;
	}

	public String getStrLocationName() {
		return strLocationName;
	}

	public void setStrLocationName(String strLocationName) {
		this.strLocationName = strLocationName;
	}
	
    /**
     * Returns the field itself, so a point without a name gives null rather than an empty string.
     */
    public String toString() {
        return strLocationName;
    }
    
    public String getStrTime() {
		return strTime;
	}

	public void setStrTime(String strTime) {
		this.strTime = strTime;
	}
}
