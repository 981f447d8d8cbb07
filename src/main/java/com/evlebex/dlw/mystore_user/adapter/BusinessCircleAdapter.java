/*
 * Fills a list of business-circle rows from a JSONArray. Each row shows an image behind a fixed
 * host prefix, the name, the address with the distance in metres, a view count and a type label.
 * setJsonArray swaps the data without refreshing, so the caller notifies the list.
 */
package com.evlebex.dlw.mystore_user.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evlebex.dlw.mystore_user.R;
import com.evlebex.dlw.mystore_user.Util.SimpleDraweeViewUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class BusinessCircleAdapter extends BaseAdapter {
    private Context mContext;
    private JSONArray mJsonArray;

    public BusinessCircleAdapter(Context context, JSONArray jsonArray) {
        mContext = context;
        mJsonArray = jsonArray;
    }

    public void setJsonArray(JSONArray jsonArray) {
        mJsonArray = jsonArray;
    }

    @Override
    public int getCount() {
        return mJsonArray == null ? 0 : mJsonArray.length();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = View.inflate(mContext, R.layout.item_buiness_cricle, null);
        }
        // optJSONObject yields null for an entry that is not an object, and such a row is returned
        // without binding.
        JSONObject jsonObject = mJsonArray.optJSONObject(i);
        if (jsonObject != null) {
            SimpleDraweeViewUtil.setNetWorkImage(((SimpleDraweeView) view.findViewById(R.id.iv_buiness)), "http://web.store.example/" + jsonObject.optString("ImgUrl"));
            ((TextView) view.findViewById(R.id.name)).setText(jsonObject.optString("Name"));
            ((TextView) view.findViewById(R.id.address)).setText(jsonObject.optString("Address")+" "+jsonObject.optString("Distance")+"m");
            // A ViewTimes value below 1 is scaled by 10000 and rounded, then given the R.string.rq
            // suffix, so 0.35 shows 3500. From 1 upward, optInt drops the fraction and
            // R.string.wrq is appended, so 2.7 shows 2.
            if(jsonObject.optDouble("ViewTimes")<1){
                ((TextView) view.findViewById(R.id.rq)).setText(Math.round(jsonObject.optDouble("ViewTimes")*10000)+mContext.getString(R.string.rq));
            }else{
                ((TextView) view.findViewById(R.id.rq)).setText(jsonObject.optInt("ViewTimes")+mContext.getString(R.string.wrq));
            }
            // Types 1, 2 and 3 each pick one of three labels; any other value sets no text on the
            // type view.
            switch (jsonObject.optInt("Type")){
                case 1:
                    ((TextView) view.findViewById(R.id.type)).setText(mContext.getString(R.string.zhsq));
                    break;
                case 2:
                    ((TextView) view.findViewById(R.id.type)).setText(mContext.getString(R.string.gwsq));
                    break;
                case 3:
                    ((TextView) view.findViewById(R.id.type)).setText(mContext.getString(R.string.ylsq));
                    break;
            }
        }
        return view;
    }
}
