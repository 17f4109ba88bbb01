// Stand-in for MPAndroidChart (chart renderer): the slices of a pie.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.List;

/** The entries of one pie; the drawing settings are taken and not used. */
public class PieDataSet {

    private final List<PieEntry> arrobjEntries;

    public PieDataSet(List<PieEntry> entries, String label) {
        arrobjEntries = entries;
    }

    public List<PieEntry> getEntries() {
        return arrobjEntries;
    }

    public void setColors(List<Integer> colors) {
    }

    public void setValueTextSize(float size) {
    }

    public void setValueTextColor(int color) {
    }

    public void setValueFormatter(ValueFormatter formatter) {
    }
}
