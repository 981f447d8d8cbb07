/*
 * Gallery that advances one item every mDuration ms once setAutoScroll is called; it restarts the
 * timer on reattach and stops it on detach.
 */
package com.evlebex.dlw.mystore_user.widght;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * 自动轮播的广告Gallery：setAutoScroll后每隔duration毫秒显示下一张
 */
public class AutoGallery extends Gallery {

    private int mLength;
    /**
     * Default interval is 3000 ms; a change applies from the next scheduled step.
     */
    private int mDuration = 3000;
    private boolean mAutoScroll;

    private final Runnable mNext = new Runnable() {
        @Override
        public void run() {
            // Steps only while setLength gave a positive count and a later item exists. With 3
            // items it goes 0, 1, 2 and then stays on 2 while the timer keeps running.
            if (mLength > 0 && getAdapter() != null && getSelectedItemPosition() + 1 < getAdapter().getCount()) {
                setSelection(getSelectedItemPosition() + 1);
            }
            postDelayed(this, mDuration);
        }
    };

    public AutoGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 图片的真实数量
     */
    public void setLength(int length) {
        mLength = length;
    }

    public void setDuration(int duration) {
        mDuration = duration;
    }

    /**
     * 开始轮播；多次调用只有一个计时
     */
    public void setAutoScroll() {
        mAutoScroll = true;
        removeCallbacks(mNext);
        postDelayed(mNext, mDuration);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Remembered, so a view that is detached and then attached again resumes scrolling.
        if (mAutoScroll) {
            setAutoScroll();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(mNext);
        super.onDetachedFromWindow();
    }
}
