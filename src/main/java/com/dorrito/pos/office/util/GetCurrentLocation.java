package com.dorrito.pos.office.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

/**
 * Asks the GPS and network providers for one location fix and hands it to a {@link LocationResult}
 * on the main thread. Without a fix within 20 s it hands over the newest last known location
 * (null when there is none).
 */
public class GetCurrentLocation {

    /** Set when the user was sent to the location settings; the screen asks again on its return. */
    public static boolean isFromSetting = false;

    private static final long LOCATION_TIMEOUT = 20000;

    private Context objContext;
    private LocationManager objLocationManager;
    private LocationResult objLocationResult;
    private final Handler objHandler = new Handler(Looper.getMainLooper());
    private boolean boolGpsEnabled, boolNetworkEnabled;

    /** Receives the fix, or null when none could be had. */
    public abstract static class LocationResult {
        public abstract void gotLocation(Location location);
    }

    private final LocationListener objListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            stopUpdates();
            objLocationResult.gotLocation(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    private final Runnable objTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            stopUpdates();
            Location objGps = boolGpsEnabled ? objLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER) : null;
            Location objNetwork = boolNetworkEnabled ? objLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER) : null;
            if (objGps != null && objNetwork != null) {
                objLocationResult.gotLocation(objGps.getTime() >= objNetwork.getTime() ? objGps : objNetwork);
            } else {
                objLocationResult.gotLocation(objGps != null ? objGps : objNetwork);
            }
        }
    };

    /**
     * Starts the request. Returns false, and asks nothing, when neither provider is enabled.
     */
    public boolean getLocation(Context context, LocationResult result) {
        objContext = context;
        objLocationResult = result;
        objLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolGpsEnabled = objLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolNetworkEnabled = objLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (!boolGpsEnabled && !boolNetworkEnabled) {
            return false;
        }
        if (boolGpsEnabled) {
            objLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, objListener, Looper.getMainLooper());
        }
        if (boolNetworkEnabled) {
            objLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, objListener, Looper.getMainLooper());
        }
        objHandler.postDelayed(objTimeoutRunnable, LOCATION_TIMEOUT);
        return true;
    }

    private void stopUpdates() {
        objHandler.removeCallbacks(objTimeoutRunnable);
        objLocationManager.removeUpdates(objListener);
    }

    /** Offers to open the location settings (after getLocation returned false). */
    public void showSettingsAlert() {
        showSettingsAlert(objContext);
    }

    static void showSettingsAlert(final Context context) {
        new AlertDialog.Builder(context)
                .setTitle("Location settings")
                .setMessage("Location is not enabled. Do you want to go to the settings menu?")
                .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        isFromSetting = true;
                        context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .show();
    }
}
