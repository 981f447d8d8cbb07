/*
 * Binds JSON records into item_buiness_lv rows for a RecyclerView in one of two modes chosen by
 * mType. onCreateViewHolder looks up every subview once and caches it in the ViewHolder, and
 * onBindViewHolder reads the record at the position and fills those cached views. When mType is 1
 * (the default) rows show store fields, and any other value shows the second record kind with a
 * type label. setType and setJsonArray change state without notifying the RecyclerView.
 */
package com.evlebex.dlw.mystore_user.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evlebex.dlw.mystore_user.R;
import com.evlebex.dlw.mystore_user.Util.SimpleDraweeViewUtil;
import com.evlebex.dlw.mystore_user.widght.StarView;

import org.json.JSONArray;
import org.json.JSONObject;

public class StoreRecycleViewAdapter extends RecyclerView.Adapter<StoreRecycleViewAdapter.ViewHolder> {
    private Context mContext;
    private JSONArray mJsonArray;

    /**
     * 1 selects the store branch in onBindViewHolder; every other value selects the alternate
     * branch.
     */
    private int mType=1;
    public StoreRecycleViewAdapter(Context context, JSONArray array) {
        mContext = context;
        mJsonArray = array;
    }
    public void setType(int type) {
        mType = type;
    }

    public void setJsonArray(JSONArray jsonArray) {
        mJsonArray = jsonArray;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View mView = View.inflate(mContext, R.layout.item_buiness_lv, null);
        ViewHolder mViewHolder = new ViewHolder(mView);
        // Subviews are found once per holder here, so binding does no findViewById calls.
        mViewHolder.simpleDraweeView = (SimpleDraweeView) mView.findViewById(R.id.iv);
        mViewHolder.mNameView = (TextView) mView.findViewById(R.id.name);
        mViewHolder.mPiJiaTv = (TextView) mView.findViewById(R.id.pjnum);
        mViewHolder.mAddressTv=(TextView) mView.findViewById(R.id.address);
        mViewHolder.mDistanTv=(TextView) mView.findViewById(R.id.distant);
        mViewHolder.mStarView = (StarView) mView.findViewById(R.id.ratingview);
        mViewHolder.mTextView = (TextView) mView.findViewById(R.id.type);
        mViewHolder.mFanView = mView.findViewById(R.id.fan);
        return mViewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // A missing or non-object entry yields null, and the holder is then left as it was.
        JSONObject jsonObject = mJsonArray.optJSONObject(position);
        if (jsonObject != null) {
            SimpleDraweeViewUtil.displayImage("http://web.shop.example/" + jsonObject.optString("ImgUrl"),
                    holder.simpleDraweeView);
            // Store mode reads StoreName, AreaName plus Address, Star and CommentNumber.
            if(mType==1){
                holder.mNameView.setText(jsonObject.optString("StoreName"));
                holder.mAddressTv.setText(jsonObject.optString("AreaName")+jsonObject.optString("Address"));
                holder.mStarView.setCurrentChoose(jsonObject.optInt("Star"));
                holder.mPiJiaTv.setText(jsonObject.optString("CommentNumber")+mContext.getString(R.string.pj));

                // Visibility is set in both branches because a recycled holder may carry the state
                // left by the other mode.
                holder.mTextView.setVisibility(View.GONE);
                holder.mFanView.setVisibility(View.VISIBLE);
            }else{
                // The alternate mode reads Name instead of StoreName and Address alone, without
                // AreaName.
                holder.mNameView.setText(jsonObject.optString("Name"));
                holder.mAddressTv.setText(jsonObject.optString("Address"));
                // The star rating is fixed at 5 in this mode instead of coming from the record.
                holder.mStarView.setCurrentChoose(5);
                // The suffix depends on ViewTimes: 0 gives "0" followed by the rq string, and 12
                // gives "12" followed by the wrq string.
                if(jsonObject.optInt("ViewTimes")==0){
                    holder.mPiJiaTv.setText(jsonObject.optInt("ViewTimes")+mContext.getString(R.string.rq));
                }else{
                    holder.mPiJiaTv.setText(jsonObject.optInt("ViewTimes")+mContext.getString(R.string.wrq));
                }

                holder.mTextView.setVisibility(View.VISIBLE);
                holder.mFanView.setVisibility(View.GONE);
                // Type values 1, 2 and 3 each map to a label string; any other value leaves the
                // label text unchanged.
                switch (jsonObject.optInt("Type")){
                    case 1:holder.mTextView.setText(mContext.getString(R.string.zhsq));break;
                    case 2:holder.mTextView.setText(mContext.getString(R.string.gwsq));break;
                    case 3:holder.mTextView.setText(mContext.getString(R.string.ylsq));break;
                    default:break;
                }
            }

            // The distance view is hidden in both modes.
            holder.mDistanTv.setVisibility(View.GONE);

        }
    }

    @Override
    public int getItemCount() {
        return mJsonArray == null ? 0 : mJsonArray.length();
    }

    /**
     * Fields are filled by onCreateViewHolder rather than by this constructor.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView simpleDraweeView;
        TextView mNameView;
        StarView mStarView;

        TextView mPiJiaTv;
        TextView mDistanTv;
        TextView mAddressTv;
        TextView mTextView;
        View mFanView;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
