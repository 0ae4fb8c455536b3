/*
 * The header's height follows the finger while the list is at its top. Releasing at 60dp or more
 * starts a refresh that keeps the header open until stopRefresh. Pulling up while the last row is
 * showing adds to pullUp, and a long enough pull acts as a footer tap when the finger lifts. The
 * refreshing and loading flags block repeat callbacks until stopRefresh or stopLoadMore, and every
 * touch event still reaches the ListView.
 */
package com.torritor.newproject.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新 header as the first row, 查看更多 footer that loads more when tapped or pulled up.
 */
public class XListView extends ListView {

    private TextView header, footer;
    private boolean refreshEnable = true, loadEnable = true, refreshing, loading;
    private IXListViewListener listener;
    private float lastY = -1, pullUp;
    private final int threshold;

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        threshold = (int) (60 * getResources().getDisplayMetrics().density);
        // A height of 0 keeps the header hidden until a pull makes it taller.
        header = label(context, "下拉刷新", 0);
        // Header and footer are added as their LinearLayout wrappers, and false makes those rows
        // unselectable.
        addHeaderView((View) header.getParent(), null, false);
        footer = label(context, "查看更多", LinearLayout.LayoutParams.WRAP_CONTENT);
        // The footer padding is a quarter of the threshold, about 15dp.
        footer.setPadding(0, threshold / 4, 0, threshold / 4);
        footer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap is ignored while loading or when loading is disabled; otherwise the label
                // changes to show a load in progress.
                if (loadEnable && !loading && listener != null) {
                    loading = true;
                    footer.setText("正在加载");
                    listener.onLoadMore();
                }
            }
        });
        addFooterView((View) footer.getParent(), null, false);
    }

    /**
     * Wraps the TextView in a LinearLayout so its LinearLayout.LayoutParams height can be changed
     * later; the caller adds the wrapper, not the TextView.
     */
    private static TextView label(Context context, String text, int height) {
        LinearLayout box = new LinearLayout(context);
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setGravity(Gravity.CENTER);
        box.addView(tv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
        return tv;
    }

    private void setHeaderHeight(int h) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) header.getLayoutParams();
        // Negative heights are clamped to 0.
        lp.height = Math.max(h, 0);
        header.setLayoutParams(lp);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            lastY = ev.getRawY();
            break;
        case MotionEvent.ACTION_MOVE:
            // Covers a move that arrives without a recorded down.
            if (lastY == -1) lastY = ev.getRawY();
            float dy = ev.getRawY() - lastY;
            lastY = ev.getRawY();
            int h = header.getLayoutParams().height;
            // The h > 0 check lets an upward move shrink a header that is already showing.
            if (refreshEnable && !refreshing && getFirstVisiblePosition() == 0 && (dy > 0 || h > 0)) {
                // At density 1 the threshold is 60, so a height of 40 with dy 25 gives 65 and the
                // label asks the user to release.
                setHeaderHeight(h + (int) dy);
                header.setText(h + dy >= threshold ? "松开刷新" : "下拉刷新");
            } else if (dy < 0 && getLastVisiblePosition() == getCount() - 1) {
                pullUp -= dy;
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            lastY = -1;
            if (pullUp >= threshold) {
                // Goes through the footer's click listener, so loadEnable and loading still apply.
                footer.performClick();
            }
            pullUp = 0;
            if (!refreshing && refreshEnable && listener != null && header.getLayoutParams().height >= threshold) {
                refreshing = true;
                // The header stays at threshold height while the refresh runs.
                setHeaderHeight(threshold);
                header.setText("正在刷新");
                listener.onRefresh();
            } else if (!refreshing) {
                // A short pull collapses the header; during a refresh the header is left as it is.
                setHeaderHeight(0);
            }
            break;
        }
        return super.dispatchTouchEvent(ev);
    }

    public void showFooter(boolean show) {
        // GONE hides the label, and its wrap-content wrapper row shrinks to nothing.
        footer.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setPullLoadEnable(boolean enable) {
        // Affects taps and pull-up loads alike, because both go through the footer's click
        // listener.
        loadEnable = enable;
    }

    public void setPullRefreshEnable(boolean enable) {
        refreshEnable = enable;
    }

    public void setXListViewListener(IXListViewListener l) {
        listener = l;
    }

    public void stopRefresh() {
        // Must be called when each refresh ends; it clears the flag and collapses the header.
        refreshing = false;
        setHeaderHeight(0);
        header.setText("下拉刷新");
    }

    public void stopLoadMore() {
        // Must be called when each load ends; until then footer taps and pull-ups are ignored.
        loading = false;
        footer.setText("查看更多");
    }

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }
}
