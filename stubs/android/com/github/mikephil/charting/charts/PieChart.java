// Stand-in for MPAndroidChart (chart renderer): a plain view that holds the pie data it is given.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;

/** A pie chart that keeps its data and settings and draws nothing of its own. */
public class PieChart extends View {

    private final Legend objLegend = new Legend();
    private final Description objDescription = new Description();
    private PieData objData;

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(PieData data) {
        objData = data;
    }

    public PieData getData() {
        return objData;
    }

    public void setCenterText(CharSequence text) {
    }

    public void setCenterTextColor(int color) {
    }

    public void setDrawCenterText(boolean enabled) {
    }

    public void setEntryLabelColor(int color) {
    }

    public void setNoDataText(String text) {
    }

    public Legend getLegend() {
        return objLegend;
    }

    public Description getDescription() {
        return objDescription;
    }

    public void animateY(int durationMillis) {
    }
}
