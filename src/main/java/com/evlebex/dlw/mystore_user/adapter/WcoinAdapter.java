/*
 * Adapts JSONObject items held by BaseRecyclerAdapter for a RecyclerView using the item_wbmx row
 * layout. onCreateViewHolder inflates a row and wraps it in a ViewHolder that keeps the context
 * and this adapter, and onBindViewHolder hands the item at the position in mDataList to the
 * holder's bindViewData. mLayoutInflater and mDataList come from the base class.
 */
package com.evlebex.dlw.mystore_user.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.evlebex.dlw.mystore_user.R;

import org.json.JSONObject;

public class WcoinAdapter extends BaseRecyclerAdapter<JSONObject>{
    private Context mContext;
    public WcoinAdapter(Context context) {
        super(context);
        this.mContext=context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent with attachToRoot false applies the parent's layout params
        // while leaving attachment to the RecyclerView.
        View view = mLayoutInflater.inflate(R.layout.item_wbmx, parent, false);
        ViewHolder holder = new ViewHolder(mContext, view, this);
        return holder;
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((ViewHolder)holder).bindViewData(mDataList.get(position), position);
    }

    /**
     * Each holder keeps its row view, the owning adapter and the context.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        private View mView;
        private WcoinAdapter mAdapter;
        private Context mContext;

        public ViewHolder(Context context, View view, WcoinAdapter petsAdapter) {
            super(view);
            mView = view;
            mAdapter = petsAdapter;
            mContext = context;
        }

        public void bindViewData(JSONObject jsonObject, final int position) {
        }
    }

}
