package com.dorrito.pos.office.pos.plugin.bgloc.data;

import android.content.Context;

/**
 * Gives the data access objects of the background-location store.
 */
public class DAOFactory {

    public static LocationDAO createLocationDAO(Context context) {
        return new LocationDAO(context);
    }
}
