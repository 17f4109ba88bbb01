// Stand-in for Fabric (crash reporting service): keeps the kits it was started with and reports nothing.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

/** Starts reporting kits; nothing is sent anywhere. */
public class Fabric {

    private static Fabric objInstance;
    private final List<Kit> arrobjKits;

    private Fabric(Kit[] kits) {
        arrobjKits = Arrays.asList(kits);
    }

    public static synchronized Fabric with(Context context, Kit... kits) {
        if (objInstance == null) {
            objInstance = new Fabric(kits);
        }
        return objInstance;
    }
}
