// Stand-in for Crashlytics (crash reporting service): a kit that reports nothing.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

/** The crash reporting kit; crashes go to the log as usual, nothing is sent. */
public class Crashlytics extends Kit {
}
