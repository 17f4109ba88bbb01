package com.dorrito.pos.office.application;

import android.app.Application;

/**
 * The app's Application object. It holds what lives once per process: whether the app version
 * was already reported to the server.
 */
public class OfficeApplication extends Application {

    private boolean boolVersionUpdated;

    public boolean isBoolVersionUpdated() {
        return boolVersionUpdated;
    }

    public void setBoolVersionUpdated(boolean boolVersionUpdated) {
        this.boolVersionUpdated = boolVersionUpdated;
    }
}
