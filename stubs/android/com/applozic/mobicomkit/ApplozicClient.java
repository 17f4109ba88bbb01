// Stand-in for Applozic (sign-in and chat service): keeps the call settings in the chat preferences.
package com.applozic.mobicomkit;

import android.content.Context;
import android.content.SharedPreferences;

import com.applozic.mobicomkit.api.account.user.MobiComUserPreference;

/** Chat client settings (dialling and IP calls), kept in the chat preferences. */
public class ApplozicClient {

    private final SharedPreferences objSharedPreferences;

    private ApplozicClient(Context context) {
        objSharedPreferences = context.getApplicationContext()
                .getSharedPreferences(MobiComUserPreference.PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static ApplozicClient getInstance(Context context) {
        return new ApplozicClient(context);
    }

    public ApplozicClient setHandleDial(boolean boolHandleDial) {
        objSharedPreferences.edit().putBoolean("handle_dial", boolHandleDial).apply();
        return this;
    }

    public ApplozicClient setIPCallEnabled(boolean boolEnabled) {
        objSharedPreferences.edit().putBoolean("ip_call_enabled", boolEnabled).apply();
        return this;
    }
}
