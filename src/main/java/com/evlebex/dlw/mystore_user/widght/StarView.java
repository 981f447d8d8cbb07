/*
 * A row of five ★ text views coloured to show a rating, with all five lit at start.
 * setCurrentChoose colours the first count stars and stores count. Once a listener is set, tapping
 * a star lights it and every star before it, then reports its zero-based index.
 */
package com.evlebex.dlw.mystore_user.widght;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 5颗星的评分，点亮前n颗；可点击选择
 */
public class StarView extends LinearLayout {

    private static final int STAR_COUNT = 5;
    private static final int COLOR_ON = Color.parseColor("#FFB400");
    private static final int COLOR_OFF = Color.parseColor("#D5D5D5");

    private int mStarChoose = STAR_COUNT;
    private OnStarItemClickListener mStarItemClickListener;

    public StarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (int i = 0; i < STAR_COUNT; i++) {
            TextView star = new TextView(context);
            star.setText("★");
            star.setTextSize(16);
            addView(star);
        }
        setCurrentChoose(STAR_COUNT);
    }

    /**
     * count is not bounded: 0 or less greys every star, more than five lights them all, and the
     * value is stored either way.
     */
    public void setCurrentChoose(int count) {
        mStarChoose = count;
        for (int i = 0; i < STAR_COUNT; i++) {
            ((TextView) getChildAt(i)).setTextColor(i < count ? COLOR_ON : COLOR_OFF);
        }
    }

    public int getStarChoose() {
        return mStarChoose;
    }

    /**
     * 设置后星星才可以点击
     */
    public void setmStarItemClickListener(OnStarItemClickListener listener) {
        mStarItemClickListener = listener;
        for (int i = 0; i < STAR_COUNT; i++) {
            final int pos = i;
            getChildAt(i).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCurrentChoose(pos + 1);
                    // The listener gets pos, one less than the stored choice; tapping the third
                    // star stores 3 and reports 2.
                    mStarItemClickListener.onItemClick(v, pos);
                }
            });
        }
    }

    public interface OnStarItemClickListener {
        /**
         * pos从0开始
         */
        void onItemClick(View view, int pos);
    }
}
