/*
 * Base RecyclerView adapter: subclasses fill mDataList and supply the view holders, and the item
 * count comes straight from that list.
 */
package com.evlebex.dlw.mystore_user.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView的Adapter基类：数据放在mDataList中
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected LayoutInflater mLayoutInflater;
    protected List<T> mDataList = new ArrayList<>();

    public BaseRecyclerAdapter(Context context) {
        // The inflater is built once from the given context, for subclasses to inflate item
        // layouts.
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }
}
