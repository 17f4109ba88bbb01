// Stand-in for Applozic (sign-in and chat service): remembers the logged-in chat user in SharedPreferences.
package com.applozic.mobicomkit.api.account.user;

import android.content.Context;
import android.content.SharedPreferences;

/** The chat user's session, kept in the "applozic_preferences" shared preferences. */
public class MobiComUserPreference {

    public static final String PREFERENCES_NAME = "applozic_preferences";

    private final SharedPreferences objSharedPreferences;

    private MobiComUserPreference(Context context) {
        objSharedPreferences = context.getApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static MobiComUserPreference getInstance(Context context) {
        return new MobiComUserPreference(context);
    }

    /** True while a user is logged in. */
    public boolean isRegistered() {
        return getString("user_id").length() > 0;
    }

    public String getString(String strKey) {
        return objSharedPreferences.getString(strKey, "");
    }

    public void putString(String strKey, String strValue) {
        objSharedPreferences.edit().putString(strKey, strValue == null ? "" : strValue).apply();
    }

    /** Forgets the logged-in user and everything stored with it. */
    public void clearAll() {
        objSharedPreferences.edit().clear().apply();
    }
}
