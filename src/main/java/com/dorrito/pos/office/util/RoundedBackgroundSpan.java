/*
 * Replaces a span of text with white text on a filled rounded rectangle in the given colour, as
 * wide as the text itself.
 */
package com.dorrito.pos.office.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

/**
 * Draws its text in white on a rounded rectangle of the given colour (a status badge).
 */
public class RoundedBackgroundSpan extends ReplacementSpan {

    private final int intBackgroundColor;
    private final float fltCornerRadius;

    public RoundedBackgroundSpan(Context context, int intBackgroundColor) {
        this.intBackgroundColor = intBackgroundColor;
        // The corner radius is 4 dp in pixels: on a screen with density 2 it is 8 px.
        this.fltCornerRadius = 4 * context.getResources().getDisplayMetrics().density;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // The width is the plain text width with no padding. fm is left unchanged, so the span
        // does not alter the line height.
        return Math.round(paint.measureText(text, start, end));
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        // The rectangle covers the full line height, from top to bottom.
        RectF objRect = new RectF(x, top, x + paint.measureText(text, start, end), bottom);
        // The paint is shared with the rest of the text, so its colour is saved here and restored
        // after drawing.
        int intTextColor = paint.getColor();
        paint.setColor(intBackgroundColor);
        canvas.drawRoundRect(objRect, fltCornerRadius, fltCornerRadius, paint);
        paint.setColor(Color.WHITE);
        canvas.drawText(text, start, end, x, y, paint);
        paint.setColor(intTextColor);
    }
}
