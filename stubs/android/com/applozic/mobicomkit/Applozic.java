// Stand-in for Applozic (sign-in and chat service): gives the push registration id kept in the chat preferences.
package com.applozic.mobicomkit;

import android.content.Context;

import com.applozic.mobicomkit.api.account.user.MobiComUserPreference;

/** Entry point of the chat service; here only the device's push registration id. */
public class Applozic {

    private final Context objContext;

    private Applozic(Context context) {
        objContext = context.getApplicationContext();
    }

    public static Applozic getInstance(Context context) {
        return new Applozic(context);
    }

    /** The push id this device registered with, "" when none (no push service here). */
    public String getDeviceRegistrationId() {
        return MobiComUserPreference.getInstance(objContext).getString("device_registration_id");
    }
}
