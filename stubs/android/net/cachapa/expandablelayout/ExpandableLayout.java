// Stand-in for ExpandableLayout (small UI library): a FrameLayout that opens and closes its content, sliding its height.
package net.cachapa.expandablelayout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A FrameLayout shown at a fraction of its height: closed (0, and gone) at first, opened (1) or
 * closed by setExpanded, sliding over 300 ms when animated.
 */
public class ExpandableLayout extends FrameLayout {

    private float fltExpansion;
    private ValueAnimator objAnimator;

    public ExpandableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
    }

    public void setExpanded(boolean boolExpand, boolean boolAnimate) {
        if (objAnimator != null) {
            objAnimator.cancel();
        }
        float fltTarget = boolExpand ? 1f : 0f;
        if (!boolAnimate) {
            setExpansion(fltTarget);
            return;
        }
        objAnimator = ValueAnimator.ofFloat(fltExpansion, fltTarget).setDuration(300);
        objAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setExpansion((Float) animation.getAnimatedValue());
            }
        });
        objAnimator.start();
    }

    private void setExpansion(float fltValue) {
        fltExpansion = fltValue;
        setVisibility(fltValue == 0f ? GONE : VISIBLE);
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getMeasuredWidth(), Math.round(getMeasuredHeight() * fltExpansion));
    }
}
