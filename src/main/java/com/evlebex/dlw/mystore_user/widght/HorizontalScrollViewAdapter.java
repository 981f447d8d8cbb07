/*
 * Supplies item views for a list of businesses held in a JSONArray, in the style of a list adapter
 * but without extending one. getCount and getItem read the array directly. getView inflates a new
 * row or reuses a recycled one, keeping the row's child views in a ViewHolder stored as its tag.
 * It then fills in the image, name, address with distance, view count and a type label from the
 * object at that position.
 */
package com.evlebex.dlw.mystore_user.widght;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evlebex.dlw.mystore_user.R;
import com.evlebex.dlw.mystore_user.Util.SimpleDraweeViewUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HorizontalScrollViewAdapter
{

    private Context mContext;
    private LayoutInflater mInflater;
    private List<Integer> mDatas;
    private JSONArray mJsonArray;

    public HorizontalScrollViewAdapter(Context context, JSONArray jsonArray)
    {
        System.out.println("====> HorizontalScrollViewAdapter");
        mContext = context;
        mInflater = LayoutInflater.from(context);
        // The array is held by reference, so later changes to it show up on the next getCount or
        // getView call.
        mJsonArray = jsonArray;
    }

    public int getCount()
    {
        System.out.println("====> mJsonArray.length:" + mJsonArray.length());
        return mJsonArray.length();
    }

    public Object getItem(int position)
    {
        // Returns null for an index outside the array or an entry that is not an object, because
        // optJSONObject does not throw.
        return mJsonArray.optJSONObject(position);
    }

    public long getItemId(int position)
    {
        // The position doubles as the id, so ids follow the array order rather than the items.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder viewHolder = null;
        // Only a new row is inflated and given a holder; a recycled row reuses the holder saved in
        // its tag, which avoids repeated findViewById calls.
        if (convertView == null)
        {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_buiness_hlv,
                    parent, false);
            viewHolder.mSimpleDraweeView = (SimpleDraweeView) convertView
                    .findViewById(R.id.iv_buiness);
            viewHolder.mBusinessNameTv = (TextView) convertView
                    .findViewById(R.id.name);
            viewHolder.mAddressTv = (TextView) convertView
                    .findViewById(R.id.address);
            viewHolder.mTypetV = (TextView) convertView
                    .findViewById(R.id.type);
            viewHolder.mRenqiqTv = (TextView) convertView
                    .findViewById(R.id.rq);
            convertView.setTag(viewHolder);
        } else
        {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        JSONObject jsonObject = mJsonArray.optJSONObject(position);
        System.out.println("====>jsonObject:" + jsonObject);
        // If the entry is missing or not an object, the row is returned without new data and keeps
        // whatever it showed before.
        if (jsonObject != null)
        {

            // The image address is a fixed base plus ImgUrl; a missing ImgUrl yields an empty
            // string, so only the base is requested.
            SimpleDraweeViewUtil.setNetWorkImage(
                    viewHolder.mSimpleDraweeView, "http://web.store.example/" + jsonObject.optString("ImgUrl"));
            viewHolder.mBusinessNameTv.setText(jsonObject
                    .optString("Name"));
            // Joins address, a space, the distance and "m"; for Address "Main St" and Distance
            // "120" the row shows "Main St 120m".
            viewHolder.mAddressTv.setText(jsonObject
                    .optString("Address") + " " + jsonObject.optString("Distance") +"m");
            // optInt gives 0 for a missing or non-numeric ViewTimes, so such items take this
            // branch and use R.string.rq rather than R.string.wrq.
            if (jsonObject.optInt("ViewTimes") == 0)
            {
                viewHolder.mRenqiqTv.setText(jsonObject
                        .optInt("ViewTimes") + mContext.getString(R.string.rq));
            } else
            {
                viewHolder.mRenqiqTv.setText(jsonObject
                        .optInt("ViewTimes")
                        + mContext.getString(R.string.wrq));
            }
            // Types 1, 2 and 3 each map to their own label string; any other value leaves the type
            // text as it already was.
            switch (jsonObject.optInt("Type"))
            {
                case 1:
                    viewHolder.mTypetV.setText(mContext.getString(R.string.zhsq));
                    break;
                case 2:
                    viewHolder.mTypetV.setText(mContext.getString(R.string.gwsq));
                    break;
                case 3:
                    viewHolder.mTypetV.setText(mContext.getString(R.string.ylsq));
                    break;
            }
        }

        return convertView;
    }

    private class ViewHolder
    {

        TextView mBusinessNameTv;
        TextView mAddressTv;
        TextView mRenqiqTv;
        SimpleDraweeView mSimpleDraweeView;
        TextView mTypetV;
    }
}
