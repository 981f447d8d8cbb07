package com.evlebex.dlw.mystore_user.adapter;

import and.utils.data.check.EmptyCheck;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evlebex.dlw.mystore_user.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 投资详情的 RecyclerView 的Adapter
 */

public class InvestmentDateRecyclerViewAdapter extends RecyclerView.Adapter<InvestmentDateRecyclerViewAdapter.ViewHolder> {

    private Context mContext;
    private JSONArray mJsonArray;


    public InvestmentDateRecyclerViewAdapter(Context context, JSONArray jsonArray) {
        this.mContext = context;
        this.mJsonArray = jsonArray;
    }


    /**
     * Only replaces the array; the caller must call notifyDataSetChanged for RecyclerView to
     * rebind.
     */
    public void setJsonArray(JSONArray jsonArray) {
        this.mJsonArray = jsonArray;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each TextView is looked up once here and kept on the holder, so onBindViewHolder only
        // sets text.
        View mView = View.inflate(mContext, R.layout.item_tzjl, null);
        ViewHolder mViewHolder = new ViewHolder(mView);
        mViewHolder.nameTv = (TextView) mView.findViewById(R.id.name);
        mViewHolder.investmentMoneyTv1 = (TextView) mView.findViewById(R.id.tv_int_money1);
        mViewHolder.investmentMoneyTv2 = (TextView) mView.findViewById(R.id.tv_int_money2);
        mViewHolder.investmentMoneyTv3 = (TextView) mView.findViewById(R.id.tv_int_money3);
        mViewHolder.addressTv = (TextView) mView.findViewById(R.id.address);
        mViewHolder.contentTv = (TextView) mView.findViewById(R.id.content);

        return mViewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        JSONObject jsonObject = mJsonArray.optJSONObject(position);
        if (jsonObject != null) {
            // The name, address and description come from the nested Store object. AreaName and
            // Address are joined with no separator, and an empty Details falls back to a fixed
            // placeholder text.
            JSONObject storeJson = jsonObject.optJSONObject("Store");
            if (storeJson != null) {
                holder.nameTv.setText(storeJson.optString("StoreName"));
                holder.addressTv.setText(storeJson.optString("AreaName") + storeJson.optString("Address"));
                if (!EmptyCheck.isEmpty(storeJson.optString("Details"))) {
                    holder.contentTv.setText(storeJson.optString("Details"));
                } else {
                    holder.contentTv.setText("暂无店家描述");
                }
            }
            // Amounts below 10000 are shown as a double, so 2500 reads '2500.0'. Larger ones are
            // divided by 10000 and given the R.string.wan suffix, so 25000 reads '2.5' plus that
            // suffix. Valuation follows the same rule.
            if (jsonObject.optDouble("Quota") < 10000) {
                holder.investmentMoneyTv1.setText("" + jsonObject.optDouble("Quota"));
            } else {
                holder.investmentMoneyTv1.setText((jsonObject.optDouble("Quota") / 10000) + mContext.getString(R.string.wan));
            }
            if (jsonObject.optDouble("Valuation") < 10000) {
                holder.investmentMoneyTv2.setText("" + jsonObject.optDouble("Valuation"));
            } else {
                holder.investmentMoneyTv2.setText((jsonObject.optDouble("Valuation") / 10000) + mContext.getString(R.string.wan));
            }
            // A negative value already carries its minus sign, so only zero and positive values
            // get '+': '-12.5' stays as it is, and '12.5' becomes '+12.5'.
            if (jsonObject.optDouble("ProfitORLoss") < 0) {
                holder.investmentMoneyTv3.setText(jsonObject.optString("ProfitORLoss"));
            } else {
                holder.investmentMoneyTv3.setText("+" + jsonObject.optString("ProfitORLoss"));
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null array gives zero items.
        return mJsonArray == null ? 0 : mJsonArray.length();
    }

    /**
     * The fields are filled by onCreateViewHolder, not by this constructor, so a holder built
     * anywhere else has null views.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {


        /**
         * These hold Quota, Valuation and ProfitORLoss, in that order.
         */
        TextView investmentMoneyTv1;
        TextView investmentMoneyTv2;
        TextView investmentMoneyTv3;

        TextView contentTv;

        TextView addressTv;

        public ViewHolder(View itemView) {
            super(itemView);
        }

        TextView nameTv;
    }
}
