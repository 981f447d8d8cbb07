/*
 * Shows coin-change records from a JSONArray as item_wbmx rows through MyRecyclerViewHolder. Each
 * bound row shows the date part of CreateDate and the signed AddNumber with a currency suffix,
 * colored by sign, on a background that alternates between even and odd positions. setJsonArray
 * swaps the data without notifying the RecyclerView.
 */
package com.evlebex.dlw.mystore_user.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evlebex.dlw.mystore_user.R;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WcoinAdapter1 extends RecyclerView.Adapter<MyRecyclerViewHolder> {
    public List<String> mDatas;
    private JSONArray mJsonArray;
    public Context mContext;
    public LayoutInflater mLayoutInflater;

    // 传入数据源
    public WcoinAdapter1(JSONArray array, Context context) {
        mJsonArray = array;
        mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
    }

    public void setJsonArray(JSONArray jsonArray) {
        mJsonArray = jsonArray;
    }

    @Override
    public MyRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //实例化展示的view
        View mView = mLayoutInflater.inflate(R.layout.item_wbmx, parent, false);
        //实例化viewholder
        MyRecyclerViewHolder mViewHolder = new MyRecyclerViewHolder(mView);
        return mViewHolder;
    }

    @Override
    public void onBindViewHolder(MyRecyclerViewHolder holder, int position) {
        //绑定数据
       JSONObject jsonObject=mJsonArray.optJSONObject(position);
        if(jsonObject!=null){
            // Splitting on T keeps the date before the time part of an ISO-style timestamp; a
            // value with no T is shown whole.
            holder.mTimeTv.setText(jsonObject.optString("CreateDate").split("T")[0]);
            // Only positive amounts get an explicit plus, since negatives already print their
            // minus: 5 shows "+5" and -3 shows "-3". Zero takes the else branch and shows "0".
            if (jsonObject.optInt("AddNumber")>0){
                holder.mWTextView.setText("+"+jsonObject.optInt("AddNumber")+mContext.getString(R.string.ghb));
                holder.mWTextView.setTextColor(Color.parseColor("#313133"));
            }else{
                holder.mWTextView.setText(jsonObject.optInt("AddNumber")+mContext.getString(R.string.ghb));
                holder.mWTextView.setTextColor(Color.parseColor("#F94C48"));
            }

            // Odd and even positions get different backgrounds, and both branches set a color
            // because holders are reused across positions.
            if(position%2!=0){
                holder.mLlView.setBackgroundColor(Color.parseColor("#f5f5f5"));
            }else{
                holder.mLlView.setBackgroundColor(Color.parseColor("#ffffff"));
            }
        }

    }

    @Override
    public int getItemCount() {
        return mJsonArray == null ? 0 : mJsonArray.length();
    }

}
