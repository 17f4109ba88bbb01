/*
 * Holds a conductor's int id and name.
 */
package com.dorrito.pos.office.model;

public class Conductor 
{
	private int intId;
	private String strConductorName;
	
	
	public Conductor()
	{
		
	}
	
	public Conductor(String strConductorName) 
	{
		this.strConductorName=strConductorName;
	}
	public int getIntId() {
		return intId;
	}
	public void setIntId(int intId) {
		this.intId = intId;
	}
	public String getStrConductorName() {
		return strConductorName;
	}
	public void setStrConductorName(String strConductorName) {
		this.strConductorName = strConductorName;
	}
	
	/**
	 * Returns the bare name, null if never set, so anything that shows these objects through
	 * toString shows names only.
	 */
	@Override
	public String toString()
	{
		return strConductorName;
	}

}
