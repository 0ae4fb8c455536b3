/*
 * offset holds the part of the drag not yet turned into whole item steps and is kept within half
 * an item. The text therefore follows the finger, and current moves by one each time the drag
 * passes half an item. Changes to current go through setCurrentItem, which notifies listeners in
 * the order they were added. setAdapter goes back to item 0 without notifying anyone.
 */
package com.torritor.newproject.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows five of its adapter's items, the current one in the middle; dragging changes the current item.
 */
public class WheelView extends View {

    /**
     * The number of rows shown; onMeasure asks for this many item heights.
     */
    private static final int VISIBLE = 5;
    private WheelAdapter adapter;
    private int current;
    private float offset, lastY;
    private final int itemHeight;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        paint.setTextSize(15 * density);
        paint.setTextAlign(Paint.Align.CENTER);
        // Each row is 36dp tall.
        itemHeight = (int) (36 * density);
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        // No listener is called here, so owners must update any dependent data themselves, as
        // SelectCityDialog does.
        current = 0;
        offset = 0;
        invalidate();
    }

    public int getCurrentItem() {
        return current;
    }

    public void setCurrentItem(int index) {
        // An out-of-range index, a missing adapter or the same index is ignored, and no listener
        // is notified.
        if (adapter == null || index < 0 || index >= adapter.getItemsCount() || index == current) return;
        int old = current;
        current = index;
        invalidate();
        for (OnWheelChangedListener l : changingListeners) l.onChanged(this, old, current);
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for three item heights of width and five of height, which is 162×270 px at density
        // 1.5, within the limits of the parent's spec.
        setMeasuredDimension(resolveSize(itemHeight * 3, widthMeasureSpec),
                resolveSize(itemHeight * VISIBLE, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float mid = getHeight() / 2f;
        paint.setColor(Color.LTGRAY);
        // The two lines mark the selected row's band, half an item above and below the centre.
        canvas.drawLine(0, mid - itemHeight / 2f, getWidth(), mid - itemHeight / 2f, paint);
        canvas.drawLine(0, mid + itemHeight / 2f, getWidth(), mid + itemHeight / 2f, paint);
        if (adapter == null) return;
        // Goes one row past each edge (-3 to 3), so rows sliding in with the offset are drawn too.
        for (int i = -VISIBLE / 2 - 1; i <= VISIBLE / 2 + 1; i++) {
            int index = current + i;
            if (index < 0 || index >= adapter.getItemsCount()) continue;
            paint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
            // Subtracting (ascent+descent)/2 centres the text on its row, since ascent is
            // negative.
            float y = mid + i * itemHeight + offset - (paint.ascent() + paint.descent()) / 2;
            canvas.drawText(adapter.getItem(index), getWidth() / 2f, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (adapter == null) return false;
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            lastY = event.getY();
            // Stops parents such as a ScrollView from taking over the drag.
            getParent().requestDisallowInterceptTouchEvent(true);
            break;
        case MotionEvent.ACTION_MOVE:
            // A downward drag gives a positive offset, which moves toward earlier items.
            offset += event.getY() - lastY;
            lastY = event.getY();
            // With itemHeight 54 and offset 80, one step back leaves 26, which is under 27, so the
            // loop stops after one item.
            while (offset > itemHeight / 2f && current > 0) {
                offset -= itemHeight;
                setCurrentItem(current - 1);
            }
            while (offset < -itemHeight / 2f && current < adapter.getItemsCount() - 1) {
                offset += itemHeight;
                setCurrentItem(current + 1);
            }
            // At either end of the list the offset is limited, so the wheel cannot be pulled more
            // than half an item past the end.
            offset = Math.max(-itemHeight / 2f, Math.min(itemHeight / 2f, offset));
            invalidate();
            break;
        default:
            // Up and cancel drop the leftover drag, which snaps the current row back to the
            // centre.
            offset = 0;
            invalidate();
            break;
        }
        // Consumes every event once an adapter is set, so this view keeps the whole drag.
        return true;
    }
}
