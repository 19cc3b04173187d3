/*
 * Wraps ViewPager so one flag gates all touch handling. With canScroll false, the pager neither
 * intercepts nor consumes touches, so a swipe leaves the page unchanged.
 */
package com.lorvedex.xiaoyu.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Banner pager whose swiping can be switched off.
 */
public class InfiniteShufflingViewPager extends ViewPager {

    private boolean canScroll = true;

    public InfiniteShufflingViewPager(Context context) {
        super(context);
    }

    public InfiniteShufflingViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Short-circuits before super, so drag tracking sees no events while the flag is off.
        return canScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return canScroll && super.onTouchEvent(ev);
    }
}
