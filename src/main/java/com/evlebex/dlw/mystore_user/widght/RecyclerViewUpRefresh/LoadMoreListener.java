package com.evlebex.dlw.mystore_user.widght.RecyclerViewUpRefresh;

/**
 * 加载跟多 事件 接口
 */

public interface LoadMoreListener {
    /**
     * Takes no arguments, so the implementer tracks what to load next.
     */
    void onLoadMore();
}
