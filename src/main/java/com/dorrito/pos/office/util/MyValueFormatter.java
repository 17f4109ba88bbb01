package com.dorrito.pos.office.util;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.text.DecimalFormat;

/**
 * Shows the report dashboard's pie values (ticket and parcel counts) as whole numbers.
 */
public class MyValueFormatter extends ValueFormatter {

    private final DecimalFormat objFormat = new DecimalFormat("###,###,##0");

    @Override
    public String getFormattedValue(float value) {
        return objFormat.format(value);
    }
}
