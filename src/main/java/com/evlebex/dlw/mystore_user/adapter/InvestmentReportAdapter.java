/*
 * Backs a RecyclerView with rows inflated from item_tzbg and wrapped in
 * InvestmentReportViewHolder. getItemCount returns a fixed 3 and onBindViewHolder sets nothing, so
 * the list shows three copies of the layout as inflated.
 */
package com.evlebex.dlw.mystore_user.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evlebex.dlw.mystore_user.R;

import java.util.List;

import org.json.JSONArray;

public class InvestmentReportAdapter extends RecyclerView.Adapter<InvestmentReportViewHolder> {
    private JSONArray mJsonArray;
    public Context mContext;
    public List<String> mDatas;
    public LayoutInflater mLayoutInflater;

    public InvestmentReportAdapter(JSONArray jsonArray, Context context) {
        mJsonArray = jsonArray;
        this.mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
    }

    public void setJsonArray(JSONArray jsonArray) {
        mJsonArray = jsonArray;

    }

    @Override
    public InvestmentReportViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false gives the row the RecyclerView's layout params
        // and leaves attaching it to RecyclerView.
        View mView=  mLayoutInflater.inflate(R.layout.item_tzbg,parent,false);
        InvestmentReportViewHolder mViewHolder=new InvestmentReportViewHolder(mView);
        return mViewHolder;

    }

    @Override
    public void onBindViewHolder(InvestmentReportViewHolder holder, int position) {

    }

    @Override
    public int getItemCount() {
        return 3;
    }
}
