// Stand-in for MPAndroidChart (chart renderer): the chart legend, only its on/off switch.
package com.github.mikephil.charting.components;

/** The chart legend; the stand-in chart draws none, it only keeps the switch. */
public class Legend {

    private boolean boolEnabled = true;

    public void setEnabled(boolean enabled) {
        boolEnabled = enabled;
    }
}
