// Stand-in for MPAndroidChart (chart renderer): the chart description, only its on/off switch.
package com.github.mikephil.charting.components;

/** The chart description text; the stand-in chart draws none, it only keeps the switch. */
public class Description {

    private boolean boolEnabled = true;

    public void setEnabled(boolean enabled) {
        boolEnabled = enabled;
    }
}
