/*
 * A ViewPager whose swipe paging can be switched off with setScrollable(false); setCurrentItem is
 * not overridden, so code can still change pages.
 */
package com.evlebex.dlw.mystore_user.widght;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可以禁止手势滑动翻页的ViewPager
 */
public class ViewPagerFixed extends ViewPager {

    private boolean mScrollable = true;

    public ViewPagerFixed(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollable(boolean scrollable) {
        mScrollable = scrollable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false here and in onTouchEvent leaves the touches to the pages' children, so
        // taps on a page still work but drags no longer turn it.
        return mScrollable && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return mScrollable && super.onTouchEvent(ev);
    }
}
