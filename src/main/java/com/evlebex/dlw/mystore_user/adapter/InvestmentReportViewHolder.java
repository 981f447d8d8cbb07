/*
 * Holds one report row and looks up its tv TextView once, in the constructor, so binding code need
 * not search again.
 */
package com.evlebex.dlw.mystore_user.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evlebex.dlw.mystore_user.R;

public class InvestmentReportViewHolder extends  RecyclerView.ViewHolder{
    public TextView mTitleTv;
    public InvestmentReportViewHolder(View itemView) {
        super(itemView);
        mTitleTv =(TextView) itemView.findViewById(R.id.tv);
    }

}
