/*
 * Fills an AdapterView with product rows from a JSONArray, showing an image, the name, the member
 * price with a yuan sign and the sales count. Unlike the sibling adapters, setmJsonArray calls
 * notifyDataSetChanged itself.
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

public class BusinessCityAdapter extends BaseAdapter {

    private Context mContext;
    private JSONArray mJsonArray;

    public BusinessCityAdapter(Context mContext, JSONArray jsonArray) {
        this.mContext = mContext;
        this.mJsonArray = jsonArray;
    }

    public void setmJsonArray(JSONArray mJsonArray) {
        this.mJsonArray = mJsonArray;
        // Refreshing here means callers only hand over the new array; getView then reads it by
        // position.
        notifyDataSetChanged();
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
            view = View.inflate(mContext, R.layout.item_sc, null);
        }
        JSONObject jsonObject = mJsonArray.optJSONObject(i);
        if (jsonObject != null) {
            // displayImage takes the URL first and the view second, the reverse of setNetWorkImage
            // in the other adapters.
            SimpleDraweeViewUtil.displayImage("http://web.store.example/" + jsonObject.optString("ImgUrl"), (SimpleDraweeView) view.findViewById(R.id.iv));
            ((TextView) view.findViewById(R.id.name)).setText(jsonObject.optString("Name"));
            ((TextView) view.findViewById(R.id.money)).setText("￥"+jsonObject.optString("MemberPrice"));
            ((TextView) view.findViewById(R.id.num)).setText(mContext.getString(R.string.ys)+jsonObject.optString("SalesNum"));
        }
        return view;
    }
}
