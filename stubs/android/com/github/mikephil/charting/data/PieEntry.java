// Stand-in for MPAndroidChart (chart renderer): one pie slice, a value with a label.
package com.github.mikephil.charting.data;

/** One slice of a pie: its value and label. */
public class PieEntry {

    private final float fltValue;
    private final String strLabel;

    public PieEntry(float value, String label) {
        fltValue = value;
        strLabel = label;
    }

    public float getValue() {
        return fltValue;
    }

    public String getLabel() {
        return strLabel;
    }
}
