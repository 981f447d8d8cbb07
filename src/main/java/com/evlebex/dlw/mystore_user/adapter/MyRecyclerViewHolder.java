/*
 * Caches the views of one row for a RecyclerView: the time text, two money texts and the ll
 * container, each looked up by id once when the holder is built.
 */
package com.evlebex.dlw.mystore_user.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evlebex.dlw.mystore_user.R;

public class MyRecyclerViewHolder extends RecyclerView.ViewHolder {
    public TextView mTimeTv;
    public TextView mWTextView;
    public TextView mConsumeTextView;
    public View mLlView;

    public MyRecyclerViewHolder(View itemView) {
        super(itemView);
        mTimeTv = (TextView) itemView.findViewById(R.id.time);
        // mWTextView holds tv_money2 and mConsumeTextView holds tv_money1, the reverse of the id
        // numbering.
        mWTextView = (TextView) itemView.findViewById(R.id.tv_money2);
        mConsumeTextView = (TextView) itemView.findViewById(R.id.tv_money1);
        mLlView = itemView.findViewById(R.id.ll);
    }


}
