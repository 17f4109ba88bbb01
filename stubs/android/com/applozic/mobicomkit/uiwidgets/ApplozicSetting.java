// Stand-in for Applozic (sign-in and chat service): holds the chat screens' activity callbacks.
package com.applozic.mobicomkit.uiwidgets;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/** Settings of the chat screens: the activities started for request codes. */
public class ApplozicSetting {

    /** Chat screen requests an app activity may answer; the app registers none. */
    public enum RequestCode { }

    private static ApplozicSetting objInstance;
    private final Map<RequestCode, String> mapActivityCallbacks = new HashMap<>();

    public static synchronized ApplozicSetting getInstance(Context context) {
        if (objInstance == null) {
            objInstance = new ApplozicSetting();
        }
        return objInstance;
    }

    public ApplozicSetting setActivityCallbacks(Map<RequestCode, String> activityCallbacks) {
        mapActivityCallbacks.clear();
        mapActivityCallbacks.putAll(activityCallbacks);
        return this;
    }
}
