/*
 * A RecyclerView that asks a LoadMoreListener for more data when a downward scroll reaches the
 * last adapter item, and passes item taps to an AdapterView.OnItemClickListener. mLoading blocks
 * repeated requests until loadMoreComplete is called, and setCanloadMore switches loading off. The
 * end of the list is only detected with a LinearLayoutManager.
 */
package com.evlebex.dlw.mystore_user.widght.RecyclerViewUpRefresh;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

/**
 * 滑到最后一项时加载更多的RecyclerView
 */
public class RecyclerViewUpRefresh extends RecyclerView {

    private boolean mCanLoadMore = true;
    /**
     * Set on each request and cleared only by loadMoreComplete; if the caller never calls it, no
     * further load fires.
     */
    private boolean mLoading;
    private LoadMoreListener mLoadMoreListener;
    private AdapterView.OnItemClickListener mOnItemClickListener;

    public RecyclerViewUpRefresh(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                LayoutManager layoutManager = getLayoutManager();
                // dy > 0 limits this to downward scrolls, so a scroll back up does not fire a
                // load; with 20 items, the load fires once position 19 is visible.
                if (dy > 0 && layoutManager instanceof LinearLayoutManager && getAdapter() != null
                        && ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition() >= getAdapter().getItemCount() - 1) {
                    loadMore();
                }
            }
        });
        addOnChildAttachStateChangeListener(new OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(final View view) {
                // The click listener is set each time a row view is attached, replacing any click
                // listener already set on the row's root view.
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = getChildAdapterPosition(v);
                        // NO_POSITION comes back when the row no longer has a known adapter
                        // position, for example while it is being removed, and such taps are
                        // dropped.
                        if (mOnItemClickListener != null && position != NO_POSITION) {
                            mOnItemClickListener.onItemClick(null, v, position, getAdapter().getItemId(position));
                        }
                    }
                });
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });
    }

    private void loadMore() {
        if (mCanLoadMore && !mLoading && mLoadMoreListener != null) {
            mLoading = true;
            mLoadMoreListener.onLoadMore();
        }
    }

    public void setCanloadMore(boolean canLoadMore) {
        mCanLoadMore = canLoadMore;
    }

    public void setLoadMoreListener(LoadMoreListener loadMoreListener) {
        mLoadMoreListener = loadMoreListener;
    }

    public void loadMoreComplete() {
        mLoading = false;
    }

    /**
     * 点击某一项；RecyclerView不是AdapterView，parent为null
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }
}
