// Stand-in for BadgeView (small UI library): a count drawn in a coloured circle over a corner of a target view.
package com.allenliu.badgeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

/**
 * A badge: a text (a count, or "" for a plain dot) on a coloured circle (shape 1) or rectangle.
 * bind shows it over the chosen corner of a view, in the overlay of the view's parent; unbind
 * removes it. Sizes are in dp, text size in sp.
 */
public class BadgeView extends View implements View.OnLayoutChangeListener {

    private final Paint objPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String strCount = "";
    private int intTextColor = Color.WHITE;
    private int intBackgroundColor = Color.RED;
    private int intTextSizeSp = 10;
    private int intWidthDp = 20, intHeightDp = 20;
    private int intSpaceXDp, intSpaceYDp;
    private int intShape;
    private int intGravity = Gravity.TOP | Gravity.RIGHT;
    private View objTarget;

    public BadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BadgeView setTextColor(int color) {
        intTextColor = color;
        invalidate();
        return this;
    }

    public BadgeView setWidthAndHeight(int widthDp, int heightDp) {
        intWidthDp = widthDp;
        intHeightDp = heightDp;
        place();
        return this;
    }

    public BadgeView setBadgeBackground(int color) {
        intBackgroundColor = color;
        invalidate();
        return this;
    }

    public BadgeView setTextSize(int sizeSp) {
        intTextSizeSp = sizeSp;
        invalidate();
        return this;
    }

    public BadgeView setBadgeGravity(int gravity) {
        intGravity = gravity;
        place();
        return this;
    }

    /** 1 draws a circle, any other value a rectangle. */
    public BadgeView setShape(int shape) {
        intShape = shape;
        invalidate();
        return this;
    }

    /** Moves the badge inwards from its corner by x and y dp. */
    public BadgeView setSpace(int xDp, int yDp) {
        intSpaceXDp = xDp;
        intSpaceYDp = yDp;
        place();
        return this;
    }

    public BadgeView setBadgeCount(String count) {
        strCount = count;
        invalidate();
        return this;
    }

    public BadgeView setBadgeCount(int count) {
        return setBadgeCount(String.valueOf(count));
    }

    /** Shows the badge over target (which must sit in a ViewGroup), moving it from any earlier target. */
    public BadgeView bind(View target) {
        unbind();
        objTarget = target;
        ((ViewGroup) target.getParent()).getOverlay().add(this);
        target.addOnLayoutChangeListener(this);
        place();
        return this;
    }

    /** Removes the badge from its target, if it has one. */
    public void unbind() {
        if (objTarget != null) {
            objTarget.removeOnLayoutChangeListener(this);
            if (objTarget.getParent() instanceof ViewGroup) {
                ((ViewGroup) objTarget.getParent()).getOverlay().remove(this);
            }
            objTarget = null;
        }
    }

    @Override
    public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
        place();
    }

    private int dp(int intDp) {
        return Math.round(intDp * getResources().getDisplayMetrics().density);
    }

    /** Lays the badge out at its corner of the target (overlay views are not laid out by the parent). */
    private void place() {
        if (objTarget == null) {
            return;
        }
        int intW = dp(intWidthDp), intH = dp(intHeightDp);
        boolean boolRight = (intGravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT;
        boolean boolBottom = (intGravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM;
        int intLeft = boolRight ? objTarget.getRight() - intW - dp(intSpaceXDp) : objTarget.getLeft() + dp(intSpaceXDp);
        int intTop = boolBottom ? objTarget.getBottom() - intH - dp(intSpaceYDp) : objTarget.getTop() + dp(intSpaceYDp);
        measure(MeasureSpec.makeMeasureSpec(intW, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(intH, MeasureSpec.EXACTLY));
        layout(intLeft, intTop, intLeft + intW, intTop + intH);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        objPaint.setColor(intBackgroundColor);
        if (intShape == 1) {
            canvas.drawOval(0, 0, getWidth(), getHeight(), objPaint);
        } else {
            canvas.drawRect(0, 0, getWidth(), getHeight(), objPaint);
        }
        objPaint.setColor(intTextColor);
        objPaint.setTextAlign(Paint.Align.CENTER);
        objPaint.setTextSize(intTextSizeSp * getResources().getDisplayMetrics().scaledDensity);
        canvas.drawText(strCount, getWidth() / 2f, (getHeight() - objPaint.ascent() - objPaint.descent()) / 2f, objPaint);
    }
}
