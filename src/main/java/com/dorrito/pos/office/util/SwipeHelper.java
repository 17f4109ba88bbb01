/*
 * Turns a left swipe on a RecyclerView row into a partial slide that uncovers action buttons.
 * onChildDraw asks the subclass for the row's buttons and paints them right to left in the
 * uncovered strip; each button records its rectangle and row position while drawing. The touch
 * listener sends taps inside the swiped row to a GestureDetector, which asks each button whether
 * the tap hit it. intSwipedPos marks the open row. Positions that need to slide back go into
 * arrobjRecoverQueue, and recoverSwipedItem redraws them.
 */
package com.dorrito.pos.office.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Swipe-left helper for a RecyclerView: a swiped row slides aside and shows the buttons that
 * instantiateUnderlayButton gives for it; a tap on a button calls its listener with the row's
 * position, a tap anywhere else puts the row back.
 */
public abstract class SwipeHelper extends ItemTouchHelper.SimpleCallback {

    /**
     * Width in pixels that each button gets at full swipe.
     */
    private static final int BUTTON_WIDTH = 200;

    private final Context objContext;
    private final RecyclerView objRecyclerView;
    /**
     * Buttons of the row drawn most recently. Taps are tested against these.
     */
    private List<UnderlayButton> arrobjButtons = new ArrayList<>();
    /**
     * Rows to redraw so they slide back. -1 entries are ignored when the queue is drained.
     */
    private final LinkedList<Integer> arrobjRecoverQueue = new LinkedList<>();
    /**
     * -1 means no row is open.
     */
    private int intSwipedPos = -1;
    private float fltSwipeThreshold = 0.5f;

    private final GestureDetector objGestureDetector;

    @SuppressLint("ClickableViewAccessibility")
    public SwipeHelper(Context context, RecyclerView recyclerView) {
        // No drag directions, so rows cannot be reordered. Left is the only swipe direction.
        super(0, ItemTouchHelper.LEFT);
        this.objContext = context;
        this.objRecyclerView = recyclerView;
        objGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // The first button whose last drawn rectangle contains the tap handles it. The
                // loop stops there, so one tap never triggers two buttons.
                for (UnderlayButton objButton : arrobjButtons) {
                    if (objButton.onClick(e.getX(), e.getY())) {
                        break;
                    }
                }
                return true;
            }
        });
        // The listener always returns false, so the RecyclerView still gets every touch for
        // scrolling and swiping.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent e) {
                if (intSwipedPos < 0) {
                    return false;
                }
                // Null when the open row has scrolled out of view. The touch is then ignored.
                RecyclerView.ViewHolder objHolder = objRecyclerView.findViewHolderForAdapterPosition(intSwipedPos);
                if (objHolder == null) {
                    return false;
                }
                Rect objRect = new Rect();
                objHolder.itemView.getGlobalVisibleRect(objRect);
                int intAction = e.getAction();
                if (intAction == MotionEvent.ACTION_DOWN || intAction == MotionEvent.ACTION_UP || intAction == MotionEvent.ACTION_MOVE) {
                    // Only the vertical position is compared with the row. The horizontal position
                    // is tested later by each button's rectangle.
                    if (objRect.top < e.getRawY() && objRect.bottom > e.getRawY()) {
                        objGestureDetector.onTouchEvent(e);
                    } else {
                        // A touch outside the swiped row puts it back.
                        arrobjRecoverQueue.add(intSwipedPos);
                        intSwipedPos = -1;
                        recoverSwipedItem();
                    }
                }
                return false;
            }
        });
        // Registers this callback, so swipes on the list reach onSwiped and onChildDraw.
        new ItemTouchHelper(this).attachToRecyclerView(recyclerView);
    }

    /** Adds the buttons shown under the given row. */
    public abstract void instantiateUnderlayButton(RecyclerView.ViewHolder viewHolder, List<UnderlayButton> underlayButtons);

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
        // Rows never move.
        return false;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        // When a different row is swiped, the previously open one is queued so it slides back.
        // intSwipedPos starts at -1, and the queue skips that value.
        int intPos = viewHolder.getAdapterPosition();
        if (intSwipedPos != intPos) {
            arrobjRecoverQueue.add(intSwipedPos);
        }
        intSwipedPos = intPos;
        // Threshold is half of the total button width. With 2 buttons it is 0.5 × 2 × 200 = 200.
        fltSwipeThreshold = 0.5f * arrobjButtons.size() * BUTTON_WIDTH;
        recoverSwipedItem();
    }

    @Override
    public float getSwipeThreshold(@NonNull RecyclerView.ViewHolder viewHolder) {
        return fltSwipeThreshold;
    }

    @Override
    public float getSwipeEscapeVelocity(float defaultValue) {
        // The fling speed needed to finish a swipe is a tenth of the default, so light flings
        // still count.
        return 0.1f * defaultValue;
    }

    @Override
    public float getSwipeVelocityThreshold(float defaultValue) {
        // Five times the default.
        return 5.0f * defaultValue;
    }

    @Override
    public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                            float dX, float dY, int actionState, boolean isCurrentlyActive) {
        int intPos = viewHolder.getAdapterPosition();
        float fltTranslationX = dX;
        View objItemView = viewHolder.itemView;
        // A negative position, such as a row being removed, resets the open row and skips the
        // drawing, including the super call.
        if (intPos < 0) {
            intSwipedPos = intPos;
            return;
        }
        // Buttons are built and drawn only while the row is swiped to the left.
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE && dX < 0) {
            List<UnderlayButton> arrobjRowButtons = new ArrayList<>();
            instantiateUnderlayButton(viewHolder, arrobjRowButtons);
            arrobjButtons = arrobjRowButtons;
            // The row slides no further than the buttons are wide.
            fltTranslationX = dX * arrobjRowButtons.size() * BUTTON_WIDTH / objItemView.getWidth();
            float fltRight = objItemView.getRight();
            // Math.max keeps a row without buttons from dividing by zero.
            float fltButtonWidth = -fltTranslationX / Math.max(1, arrobjRowButtons.size());
            // The first button in the list is drawn at the right edge, and each later one sits to
            // the left of the previous.
            for (UnderlayButton objButton : arrobjRowButtons) {
                float fltLeft = fltRight - fltButtonWidth;
                objButton.onDraw(objContext, c, new RectF(fltLeft, objItemView.getTop(), fltRight, objItemView.getBottom()), intPos);
                fltRight = fltLeft;
            }
        }
        super.onChildDraw(c, recyclerView, viewHolder, fltTranslationX, dY, actionState, isCurrentlyActive);
    }

    /**
     * Synchronized so two calls cannot drain the queue at the same time. Each valid position is
     * redrawn once it is taken off the queue.
     */
    private synchronized void recoverSwipedItem() {
        while (!arrobjRecoverQueue.isEmpty()) {
            int intPos = arrobjRecoverQueue.poll();
            if (intPos > -1 && objRecyclerView.getAdapter() != null) {
                objRecyclerView.getAdapter().notifyItemChanged(intPos);
            }
        }
    }

    /** Told which row's button was tapped. */
    public interface UnderlayButtonClickListener {
        void onClick(int pos);
    }

    /** A button under a swiped row: text, optional icon, background colour and listener. */
    public static class UnderlayButton {
        private final String strText;
        private final int intImageResId;
        private final int intColor;
        private final UnderlayButtonClickListener objClickListener;
        private int intPos;
        private RectF objClickRegion;

        public UnderlayButton(String text, int imageResId, int color, UnderlayButtonClickListener clickListener) {
            this.strText = text;
            this.intImageResId = imageResId;
            this.intColor = color;
            this.objClickListener = clickListener;
        }

        /**
         * objClickRegion is null until the button has been drawn, so a button that was never drawn
         * ignores taps.
         */
        boolean onClick(float x, float y) {
            if (objClickRegion != null && objClickRegion.contains(x, y)) {
                objClickListener.onClick(intPos);
                return true;
            }
            return false;
        }

        /**
         * Besides painting, this records the rectangle and row position that onClick later uses.
         */
        void onDraw(Context context, Canvas c, RectF rect, int pos) {
            Paint objPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            objPaint.setColor(intColor);
            c.drawRect(rect, objPaint);

            objPaint.setColor(Color.WHITE);
            objPaint.setTextSize(36);
            objPaint.setTextAlign(Paint.Align.CENTER);
            // Without an icon, the text's vertical centre sits on the button's centre line.
            float fltTextY = rect.centerY() - (objPaint.descent() + objPaint.ascent()) / 2;
            Drawable objIcon = intImageResId != 0 ? ContextCompat.getDrawable(context, intImageResId) : null;
            if (objIcon != null && rect.width() > 0) {
                // The icon sits above the text, both centred in the button.
                int intSize = (int) Math.min(rect.width() / 2, rect.height() / 3);
                int intLeft = (int) (rect.centerX() - intSize / 2f);
                int intTop = (int) (rect.centerY() - intSize);
                objIcon.setBounds(intLeft, intTop, intLeft + intSize, intTop + intSize);
                objIcon.draw(c);
                // Moves the text baseline so the text starts 4 px below the centre, under the
                // icon.
                fltTextY = rect.centerY() - objPaint.ascent() + 4;
            }
            c.drawText(strText, rect.centerX(), fltTextY, objPaint);

            // Taps are matched against exactly the rectangle painted last.
            objClickRegion = rect;
            this.intPos = pos;
        }
    }
}
