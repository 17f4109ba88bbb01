// Stand-in for MPAndroidChart (chart renderer): a view that holds its pie data and draws plain slices with their values.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

/** A pie chart: one coloured slice per entry with its formatted value and label, and a centre text. */
public class PieChart extends View {

    private final Paint objPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Legend objLegend = new Legend();
    private final Description objDescription = new Description();
    private PieData objData;
    private CharSequence strCenterText = "";
    private int intCenterTextColor = Color.BLACK;
    private int intEntryLabelColor = Color.WHITE;
    private boolean boolDrawCenterText = true;
    private String strNoDataText = "No chart data available.";

    public PieChart(Context context) {
        this(context, null);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(PieData data) {
        objData = data;
        invalidate();
    }

    public PieData getData() {
        return objData;
    }

    public void setCenterText(CharSequence text) {
        strCenterText = text == null ? "" : text;
    }

    public CharSequence getCenterText() {
        return strCenterText;
    }

    public void setCenterTextColor(int color) {
        intCenterTextColor = color;
    }

    public void setDrawCenterText(boolean enabled) {
        boolDrawCenterText = enabled;
    }

    public void setEntryLabelColor(int color) {
        intEntryLabelColor = color;
    }

    public void setNoDataText(String text) {
        strNoDataText = text;
    }

    public Legend getLegend() {
        return objLegend;
    }

    public Description getDescription() {
        return objDescription;
    }

    /** No animation here: the chart is simply drawn again. */
    public void animateY(int durationMillis) {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float fltSize = Math.min(getWidth(), getHeight()) * 0.9f;
        float fltCx = getWidth() / 2f, fltCy = getHeight() / 2f;
        objPaint.setTextAlign(Paint.Align.CENTER);
        objPaint.setTextSize(fltSize / 14f);
        if (objData == null) {
            objPaint.setColor(intCenterTextColor);
            canvas.drawText(strNoDataText, fltCx, fltCy, objPaint);
            return;
        }
        PieDataSet objSet = objData.getDataSet();
        float fltTotal = 0;
        for (PieEntry objEntry : objSet.getEntries()) {
            fltTotal += objEntry.getValue();
        }
        RectF objOval = new RectF(fltCx - fltSize / 2, fltCy - fltSize / 2, fltCx + fltSize / 2, fltCy + fltSize / 2);
        float fltAngle = -90;
        for (int i = 0; fltTotal > 0 && i < objSet.getEntries().size(); i++) {
            PieEntry objEntry = objSet.getEntries().get(i);
            float fltSweep = 360f * objEntry.getValue() / fltTotal;
            objPaint.setColor(objSet.getColor(i));
            canvas.drawArc(objOval, fltAngle, fltSweep, true, objPaint);
            double dblMid = Math.toRadians(fltAngle + fltSweep / 2);
            float fltX = fltCx + (float) Math.cos(dblMid) * fltSize * 0.35f;
            float fltY = fltCy + (float) Math.sin(dblMid) * fltSize * 0.35f;
            objPaint.setColor(objSet.getValueTextColor());
            objPaint.setTextSize(objSet.getValueTextSize() * getResources().getDisplayMetrics().density);
            canvas.drawText(objSet.getValueFormatter().getFormattedValue(objEntry.getValue()), fltX, fltY, objPaint);
            objPaint.setColor(intEntryLabelColor);
            canvas.drawText(objEntry.getLabel(), fltX, fltY + objPaint.getTextSize(), objPaint);
            fltAngle += fltSweep;
        }
        if (boolDrawCenterText) {
            objPaint.setColor(Color.WHITE);
            canvas.drawCircle(fltCx, fltCy, fltSize / 4, objPaint);
            objPaint.setColor(intCenterTextColor);
            objPaint.setTextSize(fltSize / 14f);
            canvas.drawText(strCenterText.toString(), fltCx, fltCy + objPaint.getTextSize() / 3, objPaint);
        }
    }
}
