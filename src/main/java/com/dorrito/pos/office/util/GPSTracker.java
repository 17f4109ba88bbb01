package com.dorrito.pos.office.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * Reads the last known location at construction: from GPS, else from the network provider.
 * Latitude and longitude are 0 when no provider knows one yet.
 */
public class GPSTracker {

    private final Context objContext;
    private boolean boolCanGetLocation;
    private double dblLatitude, dblLongitude;

    public GPSTracker(Context context) {
        objContext = context;
        LocationManager objLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean boolGps = objLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean boolNetwork = objLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        boolCanGetLocation = boolGps || boolNetwork;
        Location objLocation = boolGps ? objLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER) : null;
        if (objLocation == null && boolNetwork) {
            objLocation = objLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        if (objLocation != null) {
            dblLatitude = objLocation.getLatitude();
            dblLongitude = objLocation.getLongitude();
        }
    }

    /** Whether GPS or the network provider is enabled. */
    public boolean canGetLocation() {
        return boolCanGetLocation;
    }

    public double getLatitude() {
        return dblLatitude;
    }

    public double getLongitude() {
        return dblLongitude;
    }

    /** Offers to open the location settings. */
    public void showSettingsAlert() {
        GetCurrentLocation.showSettingsAlert(objContext);
    }
}
