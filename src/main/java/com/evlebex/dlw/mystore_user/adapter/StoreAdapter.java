/*
 * Feeds store records from a JSONArray into a list adapter whose rows use the item_buiness_lv
 * layout. getCount reports the array length, and getView binds the record at each position into
 * the row's image, name, star rating, comment count, address and distance views. setJsonArray
 * replaces the data without calling notifyDataSetChanged itself.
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
import com.evlebex.dlw.mystore_user.widght.StarView;

import org.json.JSONArray;
import org.json.JSONObject;

public class StoreAdapter extends BaseAdapter {
    private Context mContext;
    private JSONArray mJsonArray;

    public void setJsonArray(JSONArray jsonArray) {
        mJsonArray = jsonArray;
    }

    public StoreAdapter(Context context, JSONArray array) {
        mContext = context;
        mJsonArray = array;
    }

    @Override
    public int getCount() {
        // A null array reports zero rows, so getView is not asked for any position until an array
        // is supplied.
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
            // A new row is inflated only when the list offers no recycled view; otherwise the old
            // row is rebound in place.
            view = View.inflate(mContext, R.layout.item_buiness_lv, null);
        }
        // optJSONObject gives null for an entry that is missing or not an object, and binding is
        // then skipped.
        JSONObject jsonObject = mJsonArray.optJSONObject(i);
        if (jsonObject != null) {
            // The relative ImgUrl is appended to a fixed host prefix; a missing key gives an empty
            // string, so only the prefix is requested.
            SimpleDraweeViewUtil.displayImage("http://web.shop.example/" + jsonObject.optString("ImgUrl"),
                    (SimpleDraweeView) view.findViewById(R.id.iv));
            ((TextView) view.findViewById(R.id.name)).setText(jsonObject.optString("StoreName"));
            ((StarView) view.findViewById(R.id.ratingview)).setCurrentChoose(jsonObject.optInt("Star"));
            ((TextView) view.findViewById(R.id.pjnum)).setText(jsonObject.optString("CommentNumber")+mContext.getString(R.string.pj));
            ((TextView) view.findViewById(R.id.address)).setText(jsonObject.optString("AreaName")+jsonObject.optString("Address"));
            ((TextView) view.findViewById(R.id.distant)).setText(jsonObject.optString("Distance")+"m");
        }
        return view;
    }
}
