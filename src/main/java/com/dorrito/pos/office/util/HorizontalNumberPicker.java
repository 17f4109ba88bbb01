/*
 * Builds a row of minus button, value text and plus button, and routes both button clicks through
 * changeValue. changeValue keeps the value within the minimum and maximum and tells the listener
 * only when the value really changes. The setters for minimum and maximum pull the current value
 * into range without telling the listener. showValue redraws the text whenever the value or its
 * format may have changed.
 */
package com.dorrito.pos.office.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A value between a minus and a plus button. Each press moves the value by the step size,
 * within the minimum and maximum, and tells the listener.
 */
public class HorizontalNumberPicker extends LinearLayout {

    private final TextView txtValue;
    private int intValue = 0;
    private int intMinValue = 0;
    /**
     * At this default, the leading-zero width is ten digits, the length of Integer.MAX_VALUE.
     */
    private int intMaxValue = Integer.MAX_VALUE;
    private int intStepSize = 1;
    private boolean boolShowLeadingZeros = false;
    private HorizontalNumberPickerListener objListener;

    public HorizontalNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        Button btnMinus = new Button(context);
        btnMinus.setText("-");
        txtValue = new TextView(context);
        txtValue.setGravity(Gravity.CENTER);
        txtValue.setMinEms(3);
        Button btnPlus = new Button(context);
        btnPlus.setText("+");
        addView(btnMinus);
        addView(txtValue);
        addView(btnPlus);
        btnMinus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                changeValue(intValue - intStepSize);
            }
        });
        btnPlus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                changeValue(intValue + intStepSize);
            }
        });
        // Shows the starting value 0 before any press.
        showValue();
    }

    private void changeValue(int intNewValue) {
        // For example, with min 0, max 10, step 3 and value 9, plus gives 12, which is held to 10;
        // a press at a bound leaves the value equal, so nothing is redrawn or reported.
        intNewValue = Math.max(intMinValue, Math.min(intMaxValue, intNewValue));
        if (intNewValue != intValue) {
            intValue = intNewValue;
            showValue();
            if (objListener != null) {
                objListener.onHorizontalNumberPickerChanged(this, intValue);
            }
        }
    }

    /**
     * For example, with max 999 and value 7 the format is "%03d", which shows "007".
     */
    private void showValue() {
        // With leading zeros the value takes as many digits as the maximum.
        txtValue.setText(boolShowLeadingZeros
                ? String.format("%0" + String.valueOf(intMaxValue).length() + "d", intValue)
                : String.valueOf(intValue));
    }

    public int getValue() {
        return intValue;
    }

    public void setMinValue(int intMinValue) {
        // Pulls the value up to a new minimum silently; the text is redrawn only if the value
        // moved.
        this.intMinValue = intMinValue;
        if (intValue < intMinValue) {
            intValue = intMinValue;
            showValue();
        }
    }

    public void setMaxValue(int intMaxValue) {
        this.intMaxValue = intMaxValue;
        if (intValue > intMaxValue) {
            intValue = intMaxValue;
        }
        // Redrawn even when the value stays, because the zero-padding width follows the maximum's
        // digit count.
        showValue();
    }

    public void setStepSize(int intStepSize) {
        this.intStepSize = intStepSize;
    }

    public void setShowLeadingZeros(boolean boolShowLeadingZeros) {
        this.boolShowLeadingZeros = boolShowLeadingZeros;
        showValue();
    }

    public void setListener(HorizontalNumberPickerListener objListener) {
        this.objListener = objListener;
    }
}
