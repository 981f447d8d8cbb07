/*
 * Looks up a row's time, amount and container views once when the holder is created, so adapters
 * such as YesterdayBackAdapter can bind each position without repeated findViewById calls.
 */
package com.evlebex.dlw.mystore_user.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evlebex.dlw.mystore_user.R;

public class YesterdayBackViewHolder extends RecyclerView.ViewHolder {
    public TextView mTimeTv;
    public TextView mWTextView;
    public View mLlView;

    public YesterdayBackViewHolder(View itemView) {
        super(itemView);
        mTimeTv = (TextView) itemView.findViewById(R.id.tv_time);
        mWTextView = (TextView) itemView.findViewById(R.id.tv_money);
        mLlView=itemView.findViewById(R.id.ll);

    }
}
