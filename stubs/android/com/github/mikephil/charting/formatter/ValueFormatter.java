// Stand-in for MPAndroidChart (chart renderer): turns a slice value into its label; apps extend it.
package com.github.mikephil.charting.formatter;

/** Formats the values drawn on a chart; override getFormattedValue to change the text. */
public class ValueFormatter {

    public String getFormattedValue(float value) {
        return String.valueOf(value);
    }
}
