/*
 * Holds the app's custom map-receive permission name as a string constant.
 */
package com.dorrito.pos.office;

public final class Manifest {
	public static final class permission {
		public static final String MAPS_RECEIVE="com.dorrito.pos.office.permission.MAPS_RECEIVE";
	}
}
