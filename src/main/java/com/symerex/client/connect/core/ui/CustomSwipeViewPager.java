/*
 * Gates both of the pager's touch paths on one flag; when it is false, the pager neither takes a
 * drag away from its pages' views nor handles touches itself, so those views still get every
 * touch.
 */
package com.symerex.client.connect.core.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager whose swiping can be turned off: pages then change only through setCurrentItem
 * (the tabs).
 */
public class CustomSwipeViewPager extends ViewPager {

    /**
     * Starts true, so the pager swipes as usual until setSwipe(false) is called.
     */
    private boolean swipe = true;

    public CustomSwipeViewPager(Context context) {
        super(context);
    }

    public CustomSwipeViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipe(boolean swipe) {
        this.swipe = swipe;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // The short-circuit skips super entirely when swiping is off, so the pager's drag
        // detection never sees the event.
        return swipe && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return swipe && super.onTouchEvent(event);
    }
}
