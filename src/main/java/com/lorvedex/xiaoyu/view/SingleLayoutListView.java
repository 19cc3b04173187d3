/*
 * A touch state machine in onTouchEvent drives the header's height. startY marks where a pull
 * began at the top, and each move sets the height to half the drag. Release either locks the
 * header at refreshHeight and sets refreshing, or collapses it. With canRefresh off or refreshing
 * set, gestures pass straight to ListView; only onRefreshComplete clears refreshing.
 */
package com.lorvedex.xiaoyu.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView with a pull-to-refresh header as its row 0 (so data rows start at position 1).
 * The header is 0 high until the list, scrolled to the top, is dragged down; released past
 * 50dp it stays open showing "正在刷新..." and onRefresh runs, until onRefreshComplete.
 */
public class SingleLayoutListView extends ListView {

    private final TextView header;
    /**
     * 50dp in pixels: both the release threshold and the height the header holds while refreshing.
     */
    private final int refreshHeight;
    private boolean canRefresh;
    private boolean refreshing;
    /**
     * -1 means no pull is under way; it is set only while the list is at its top.
     */
    private float startY = -1;
    private OnRefreshListener onRefreshListener;

    public SingleLayoutListView(Context context) {
        this(context, null);
    }

    public SingleLayoutListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        refreshHeight = (int) (50 * getResources().getDisplayMetrics().density);
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        header.setTextColor(Color.GRAY);
        setHeaderHeight(0);
        // Not selectable, so a tap on the header gives no item click. As a header it shifts every
        // adapter position by one.
        addHeaderView(header, null, false);
    }

    public void setCanRefresh(boolean canRefresh) {
        this.canRefresh = canRefresh;
    }

    /**
     * This list has no load-more footer; the callers all pass false.
     */
    public void setAutoLoadMore(boolean autoLoadMore) {
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }

    public void onRefreshComplete() {
        refreshing = false;
        setHeaderHeight(0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (canRefresh && !refreshing) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // A down away from the top leaves startY at -1. The pull can still begin on a
                    // later move once the list reaches the top.
                    startY = atTop() ? ev.getY() : -1;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (startY < 0 && atTop()) {
                        startY = ev.getY();
                    }
                    if (startY >= 0) {
                        // Half the finger travel, clamped at 0 for upward drags: a 300px drag
                        // gives a 150px header.
                        int height = (int) Math.max(0, (ev.getY() - startY) / 2);
                        header.setText(height >= refreshHeight ? "松开刷新" : "下拉刷新");
                        setHeaderHeight(height);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Judges by the header's current height, not the finger. CANCEL always
                    // collapses, even past the threshold.
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && startY >= 0
                            && header.getLayoutParams().height >= refreshHeight) {
                        refreshing = true;
                        header.setText("正在刷新...");
                        setHeaderHeight(refreshHeight);
                        if (onRefreshListener != null) {
                            onRefreshListener.onRefresh();
                        }
                    } else {
                        setHeaderHeight(0);
                    }
                    startY = -1;
                    break;
            }
        }
        // Always forwards to ListView, so scrolling and clicks keep working during a pull.
        return super.onTouchEvent(ev);
    }

    private boolean atTop() {
        // An empty list counts as being at the top.
        return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= 0);
    }

    private void setHeaderHeight(int height) {
        header.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
        header.setHeight(height);   // ListView measures a 0 layout height as unbounded: the text's own height
    }

    public interface OnRefreshListener {
        void onRefresh();
    }
}
