/*
 * Lists per-day amount records from a JSONArray as item_mrhf rows through YesterdayBackViewHolder.
 * For each record it shows the calendar day before the date in CreateTime, then the Quota value
 * formatted by Utils.formatTwoDecimals with a plus sign when positive, on alternating row
 * backgrounds. setJsonArray swaps the data without notifying the RecyclerView.
 */
package com.evlebex.dlw.mystore_user.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evlebex.dlw.mystore_user.R;
import com.evlebex.dlw.mystore_user.Util.Utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class YesterdayBackAdapter extends RecyclerView.Adapter<YesterdayBackViewHolder> {
    public List<String> mDatas;
    private JSONArray mJsonArray;
    public Context mContext;
    public LayoutInflater mLayoutInflater;

    // 传入数据源
    public YesterdayBackAdapter(JSONArray array, Context context) {
        mJsonArray = array;
        mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
    }

    public void setJsonArray(JSONArray jsonArray) {
        mJsonArray = jsonArray;
    }

    @Override
    public YesterdayBackViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //实例化展示的view
        View mView = mLayoutInflater.inflate(R.layout.item_mrhf, parent, false);
        //实例化viewholder
        YesterdayBackViewHolder mViewHolder = new YesterdayBackViewHolder(mView);
        return mViewHolder;
    }

    @Override
    public void onBindViewHolder(YesterdayBackViewHolder holder, int position) {
        //绑定数据
       JSONObject jsonObject=mJsonArray.optJSONObject(position);
        if(jsonObject!=null){

            // The formatter uses the default time zone and locale, and the same instance both
            // parses and formats, so the round trip stays consistent.
            DateFormat df = new SimpleDateFormat( "yyyy-MM-dd");
            Date date;
            try {
                // Only the part before T is parsed, giving midnight of that date.
                date = df.parse(jsonObject.optString("CreateTime").split("T")[0]);
                long createTime = date.getTime();
                // Subtracting 86,400,000 milliseconds steps from midnight of the parsed date back
                // into the previous calendar day.
                long beforeDate = createTime - 24 * 60 * 60 * 1000;
                Date dayBefore = new Date();
                dayBefore.setTime(beforeDate);
                holder.mTimeTv.setText(df.format(dayBefore));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // optDouble returns NaN for a missing or non-numeric Quota, and NaN > 0 is false, so
            // such records take the else branch.
            if (jsonObject.optDouble("Quota")>0){
                holder.mWTextView.setText("+"+ Utils.formatTwoDecimals(jsonObject.optDouble("Quota")));
            }else{
                // Concatenating with an empty string turns the formatted value into text;
                // negatives keep their own minus.
                holder.mWTextView.setText(""+ Utils.formatTwoDecimals(jsonObject.optDouble("Quota")));
            }

            // Alternating colors by position parity; both branches set one because holders are
            // recycled.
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
