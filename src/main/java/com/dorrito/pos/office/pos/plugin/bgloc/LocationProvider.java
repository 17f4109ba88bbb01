package com.dorrito.pos.office.pos.plugin.bgloc;

/**
 * Recording is started and stopped through methods separate from the onCreate and onDestroy calls.
 */
public interface LocationProvider {
    /**
     * Start listen for and record location changes
     */
    void startRecording();

    /**
     * Stop listening for location changes
     */
    void stopRecording();

    /**
     * Call on provider creation
     */
    void onCreate();

    /**
     * Call on provider destruction
     */
    void onDestroy();

}
