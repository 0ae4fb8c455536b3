/*
 * The refreshing and loading flags stop each listener from firing again until the owner calls
 * onRefreshComplete or onLoadComplete. A drag is judged only when the finger lifts, from the raw
 * vertical distance since it went down, against a 50dp threshold. Every touch event still reaches
 * the normal ScrollView handling.
 */
package com.torritor.newproject.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * Pulled down at the top: onRefresh; scrolled or pulled up at the bottom: onLoad.
 */
public class CustomScrollView extends ScrollView {

    private OnRefreshListener refreshListener;
    private OnLoadListener loadListener;
    private boolean refreshing, loading;
    private float downY;
    private final int threshold;

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 50dp in pixels, for example 100 px at density 2.
        threshold = (int) (50 * getResources().getDisplayMetrics().density);
    }

    public void setOnRefreshListener(OnRefreshListener l) {
        refreshListener = l;
    }

    public void setOnLoadListener(OnLoadListener l) {
        loadListener = l;
    }

    private boolean atBottom() {
        // A view with no child counts as being at the bottom. Otherwise the bottom of the visible
        // area must reach the child's height: scrollY 900 plus height 600 is at least a child
        // height of 1500.
        return getChildCount() == 0 || getScrollY() + getHeight() >= getChildAt(0).getHeight();
    }

    private void load() {
        // With no listener nothing happens and loading stays false, so a listener set later can
        // still fire.
        if (!loading && loadListener != null) {
            loading = true;
            loadListener.onLoad();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // Raw screen Y is used, so the view's own scrolling during the drag does not change
            // the measured distance.
            downY = ev.getRawY();
        } else if (ev.getAction() == MotionEvent.ACTION_UP) {
            float dy = ev.getRawY() - downY;
            // Fires only when the content is already at the very top and the finger moved down by
            // more than the threshold.
            if (dy > threshold && getScrollY() == 0 && !refreshing && refreshListener != null) {
                refreshing = true;
                refreshListener.onRefresh();
            } else if (dy < -threshold && atBottom()) {
                load();
            }
        }
        // Always passed on, so the ScrollView still scrolls and its children still get the touch.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Only downward scrolling (t rising) that reaches the end triggers a load.
        if (t > oldt && atBottom()) load();
    }

    public void onRefreshComplete() {
        // Must be called after each refresh; until then, later pulls never fire onRefresh again.
        refreshing = false;
    }

    public void onLoadComplete() {
        loading = false;
    }

    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnLoadListener {
        void onLoad();
    }
}
