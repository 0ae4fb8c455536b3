/*
 * Rows are moved sideways with scrollTo, so each row's layout must place its panel just past its
 * visible right edge. A sideways drag larger than the touch slop is taken over: the list receives
 * a cancel so it stops its own handling, and further moves slide the touched row. When the finger
 * lifts, the row snaps fully open or fully shut, and touching any other row closes the open one.
 */
package com.torritor.newproject.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * A row swiped left scrolls by getRightViewWidth() to show its right panel; one row open at a time.
 */
public class SwipeListView extends ListView {

    private final int rightWidth, slop;
    private View touched, opened;
    private float downX, downY;
    private int base;
    private boolean swiping;

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 80dp, used both as the panel width and as the largest scroll a row can have.
        rightWidth = (int) (80 * getResources().getDisplayMetrics().density);
        slop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public int getRightViewWidth() {
        return rightWidth;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float x = ev.getX(), y = ev.getY();
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            swiping = false;
            downX = x;
            downY = y;
            // pointToPosition gives an adapter position, and subtracting the first visible
            // position turns it into a child index; a touch that is not on any row leaves touched
            // null.
            touched = getChildAt(pointToPosition((int) x, (int) y) - getFirstVisiblePosition());
            if (opened != null && opened != touched) {
                opened.scrollTo(0, 0);
                opened = null;
            }
            // The row's starting scroll, so dragging a row that is already open continues from
            // rightWidth.
            base = touched == null ? 0 : touched.getScrollX();
            break;
        case MotionEvent.ACTION_MOVE:
            // The sideways distance must exceed both the slop and the vertical distance, so
            // vertical scrolling of the list is left alone.
            if (!swiping && touched != null && Math.abs(x - downX) > slop
                    && Math.abs(x - downX) > Math.abs(y - downY)) {
                swiping = true;
                // A copy of the event with the action CANCEL tells the list and its children to
                // drop the press and any scroll in progress.
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.dispatchTouchEvent(cancel);
                cancel.recycle();
            }
            if (swiping) {
                // Dragging left increases the scroll: base 0, downX 300 and x 220 give 80, which
                // is then limited to the range 0 to rightWidth.
                touched.scrollTo(Math.max(0, Math.min(rightWidth, base + (int) (downX - x))), 0);
                return true;
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (swiping) {
                swiping = false;
                // The row opens when it is past half the width: with rightWidth 160, a scroll of
                // 81 opens and 80 closes.
                boolean open = touched.getScrollX() > rightWidth / 2;
                touched.scrollTo(open ? rightWidth : 0, 0);
                opened = open ? touched : null;
                // Consuming the up or cancel keeps the list from treating the swipe as a click.
                return true;
            }
            break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
