package com.dorrito.pos.office.application;

import android.app.Application;

import cn.com.vellatro.printer.SmitPrinter;

/**
 * The app's Application object. It holds what lives once per process: whether the app version
 * was already reported to the server. It initialises the SMIT printer SDK before any WebView.
 */
public class OfficeApplication extends Application {

    private boolean boolVersionUpdated;

    @Override
    public void onCreate() {
        super.onCreate();
        SmitPrinter.globalInit();
    }

    public boolean isBoolVersionUpdated() {
        return boolVersionUpdated;
    }

    public void setBoolVersionUpdated(boolean boolVersionUpdated) {
        this.boolVersionUpdated = boolVersionUpdated;
    }
}
