/*
 * Draws a centred horizontal row of dot images that marks the current page. setRes must be called
 * before setParams, because the dots take their images from the stored resources; setParams then
 * rebuilds the row and setSelect repaints it so only one dot uses the selected image.
 */
package com.evlebex.dlw.mystore_user.widght;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * 轮播图下面的一排小圆点，当前页的圆点用选中的图片
 */
public class PageGuide extends LinearLayout {

    private int mSelectedRes;
    private int mNormalRes;

    public PageGuide(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    public void setRes(int selectedRes, int normalRes) {
        mSelectedRes = selectedRes;
        mNormalRes = normalRes;
    }

    /**
     * 重新生成count个圆点，size为圆点大小，margin为圆点间距
     */
    public void setParams(int count, int size, int margin) {
        removeAllViews();
        for (int i = 0; i < count; i++) {
            ImageView dot = new ImageView(getContext());
            LayoutParams params = new LayoutParams(size, size);
            // Each dot gets half the margin on both sides, so neighbours end up margin apart; with
            // margin 10 that is 5 plus 5, and an odd margin loses its remainder to integer
            // division.
            params.leftMargin = margin / 2;
            params.rightMargin = margin / 2;
            addView(dot, params);
        }
        setSelect(0);
    }

    /**
     * An index outside 0 to count-1 leaves every dot with the normal image.
     */
    public void setSelect(int index) {
        for (int i = 0; i < getChildCount(); i++) {
            ((ImageView) getChildAt(i)).setImageResource(i == index ? mSelectedRes : mNormalRes);
        }
    }
}
