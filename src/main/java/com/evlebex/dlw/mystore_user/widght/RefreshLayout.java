/*
 * Adds load-more to a SwipeRefreshLayout that wraps a ListView. A load is requested either when
 * the list scrolls away from its top with the last row visible, or when an upward swipe longer
 * than the touch slop ends with the last row shown, which covers lists too short to scroll.
 * loadMore calls the listener only when enabled, idle and not refreshing, and the caller must call
 * stopLoadMoreOrRefresh before the next request can fire.
 */
package com.evlebex.dlw.mystore_user.widght;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * 下拉刷新，列表滑到最后一项时、或最后一项已在屏幕上时上拉，加载更多
 */
public class RefreshLayout extends SwipeRefreshLayout {

    private ListView mListView;
    /**
     * Off by default: nothing loads until setLoadMoreEnable(true) is called.
     */
    private boolean mLoadMoreEnable;
    private boolean mLoading;
    private OnLoadListener mOnLoadListener;
    /**
     * Y of the last ACTION_DOWN, compared on ACTION_UP; down at 800 and up at 650 is a 150-pixel
     * upward swipe, which counts once it exceeds the scaled touch slop.
     */
    private float mDownY;

    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The last ListView child found is the one used; with none, mListView stays null and the
        // setOnScrollListener call below throws.
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof ListView) {
                mListView = (ListView) getChildAt(i);
            }
        }
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // only once the list has moved off its top, so a first layout does not load more
                if (firstVisibleItem > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    loadMore();
                }
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP
                && mDownY - event.getY() > ViewConfiguration.get(getContext()).getScaledTouchSlop()
                && mListView.getLastVisiblePosition() == mListView.getCount() - 1) {
            // 一页的行都在屏幕上时列表滑不动，上拉也加载更多
            loadMore();
        }
        // The event is always passed on, so the pull-to-refresh gesture and list scrolling still
        // receive it.
        return super.dispatchTouchEvent(event);
    }

    private void loadMore() {
        if (mLoadMoreEnable && !mLoading && !isRefreshing() && mOnLoadListener != null) {
            mLoading = true;
            mOnLoadListener.onLoad();
        }
    }

    public void setLoadMoreEnable(boolean loadMoreEnable) {
        mLoadMoreEnable = loadMoreEnable;
    }

    public void setOnLoadListener(OnLoadListener onLoadListener) {
        mOnLoadListener = onLoadListener;
    }

    /**
     * 结束刷新和加载更多，空闲时调用也可以
     */
    public void stopLoadMoreOrRefresh() {
        mLoading = false;
        setRefreshing(false);
    }

    public interface OnLoadListener {
        void onLoad();
    }
}
