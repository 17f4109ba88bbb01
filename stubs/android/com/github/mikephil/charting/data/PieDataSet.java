// Stand-in for MPAndroidChart (chart renderer): the slices of a pie with their colours and value text style.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.ArrayList;
import java.util.List;

/** The entries of one pie and how their values are drawn. */
public class PieDataSet {

    private final List<PieEntry> arrobjEntries;
    private final String strLabel;
    private List<Integer> arrintColors = new ArrayList<>();
    private float fltValueTextSize = 17f;
    private int intValueTextColor = Color.BLACK;
    private ValueFormatter objValueFormatter = new ValueFormatter();

    public PieDataSet(List<PieEntry> entries, String label) {
        arrobjEntries = entries;
        strLabel = label;
    }

    public List<PieEntry> getEntries() {
        return arrobjEntries;
    }

    public void setColors(List<Integer> colors) {
        arrintColors = colors;
    }

    /** The colour of slice i; colours repeat when there are more slices than colours. */
    public int getColor(int i) {
        return arrintColors.isEmpty() ? Color.GRAY : arrintColors.get(i % arrintColors.size());
    }

    public void setValueTextSize(float size) {
        fltValueTextSize = size;
    }

    public float getValueTextSize() {
        return fltValueTextSize;
    }

    public void setValueTextColor(int color) {
        intValueTextColor = color;
    }

    public int getValueTextColor() {
        return intValueTextColor;
    }

    public void setValueFormatter(ValueFormatter formatter) {
        objValueFormatter = formatter;
    }

    public ValueFormatter getValueFormatter() {
        return objValueFormatter;
    }
}
