package com.dorrito.pos.office.pos.plugin.bgloc;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.dorrito.pos.office.pos.plugin.bgloc.data.DAOFactory;
import com.dorrito.pos.office.pos.plugin.bgloc.data.LocationDAO;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Records the device's location fixes (GPS and network providers) into LocationDAO's table, which
 * NetworkChangeReceiver uploads. The conductor's home screen starts it and logout stops it.
 */
public class DeviceLocationProvider implements LocationProvider, LocationListener {

    /** The provider of the conductor's session, or null when none records. */
    public static DeviceLocationProvider objSessionProvider;

    private final Context objContext;
    private LocationManager objLocationManager;
    private LocationDAO objLocationDAO;
    private JSONObject objLastFix;

    public DeviceLocationProvider(Context objContext) {
        this.objContext = objContext.getApplicationContext();
    }

    /** Starts recording for the conductor's session, in place of any provider recording before. */
    public static void startSession(Context objContext) {
        stopSession();
        objSessionProvider = new DeviceLocationProvider(objContext);
        objSessionProvider.onCreate();
        objSessionProvider.startRecording();
    }

    /** Stops the session's provider, if one records. */
    public static void stopSession() {
        if (objSessionProvider != null) {
            objSessionProvider.onDestroy();
            objSessionProvider = null;
        }
    }

    @Override
    public void onCreate() {
        objLocationManager = (LocationManager) objContext.getSystemService(Context.LOCATION_SERVICE);
        objLocationDAO = DAOFactory.createLocationDAO(objContext);
    }

    @Override
    public void startRecording() {
        for (String strProvider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (objLocationManager.getAllProviders().contains(strProvider)) {
                objLocationManager.requestLocationUpdates(strProvider, 0, 0, this, Looper.getMainLooper());
            }
        }
    }

    @Override
    public void stopRecording() {
        objLocationManager.removeUpdates(this);
    }

    @Override
    public void onDestroy() {
        stopRecording();
    }

    /** Stores the fix, and keeps the fix before it as "prev_location" for the upload's angle. */
    @Override
    public void onLocationChanged(Location objLocation) {
        objLocationDAO.persistLocation(objLocation.getLatitude(), objLocation.getLongitude(), objLocation.getSpeed());
        try {
            JSONObject objFix = new JSONObject().put("latitude", objLocation.getLatitude()).put("longitude", objLocation.getLongitude());
            objContext.getSharedPreferences("pos_office_preferences", Context.MODE_PRIVATE).edit()
                    .putString("prev_location", (objLastFix == null ? objFix : objLastFix).toString()).apply();
            objLastFix = objFix;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStatusChanged(String strProvider, int intStatus, Bundle objExtras) {
    }

    @Override
    public void onProviderEnabled(String strProvider) {
    }

    @Override
    public void onProviderDisabled(String strProvider) {
    }
}
