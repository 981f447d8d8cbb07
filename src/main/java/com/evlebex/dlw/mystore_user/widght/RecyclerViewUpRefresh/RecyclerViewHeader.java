/*
 * A FrameLayout header meant to sit over a RecyclerView and look as if it scrolls with the list.
 * attachTo reserves the header's height above the first adapter item, moves the header up by the
 * summed scroll distance, and refreshes the item offsets whenever the header's height changes.
 */
package com.evlebex.dlw.mystore_user.widght.RecyclerViewUpRefresh;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 放在RecyclerView上面、随列表一起滚动的头部
 */
public class RecyclerViewHeader extends FrameLayout {

    /**
     * Running total of vertical scroll in pixels since attachTo; for example, scrolls of 30 and
     * then -10 leave 20, so the header is drawn 20 pixels higher.
     */
    private int mScrolled;

    public RecyclerViewHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 在setLayoutManager之后调用：列表第一项前留出头部的高度，头部跟着列表滚动
     */
    public void attachTo(final RecyclerView recyclerView) {
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                if (parent.getChildAdapterPosition(view) == 0) {
                    outRect.top = getHeight();
                }
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                mScrolled += dy;
                setTranslationY(-mScrolled);
            }
        });
        addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Only a height change matters, because the decoration reads getHeight(); without
                // the invalidate the first item would keep the old gap.
                if (bottom - top != oldBottom - oldTop) {
                    recyclerView.invalidateItemDecorations();
                }
            }
        });
    }
}
