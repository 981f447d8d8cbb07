/*
 * Fills a list of review rows from a JSONArray. Each row shows the reviewer's avatar and name, a
 * star count, the comment, a shortened creation time and up to three photos in a nested grid.
 * Tapping a photo opens ZoomImageActivity with all photo URLs and the tapped index. setJsonArray
 * only swaps the data, so the caller must refresh the list.
 */
package com.evlebex.dlw.mystore_user.adapter;

import and.utils.data.check.EmptyCheck;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evlebex.dlw.mystore_user.R;
import com.evlebex.dlw.mystore_user.Util.SimpleDraweeViewUtil;
import com.evlebex.dlw.mystore_user.widght.StarView;
import com.evlebex.dlw.mystore_user.zoomabledrawee.ZoomImageActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppraiseAdapter extends BaseAdapter {
    private Context mContext;
    private JSONArray mJsonArray;

    public AppraiseAdapter(Context context, JSONArray jsonArray) {
        mContext = context;
        mJsonArray = jsonArray;
    }

    public void setJsonArray(JSONArray jsonArray) {
        mJsonArray = jsonArray;
    }

    @Override
    public int getCount() {
        // A null array counts as empty, so no rows are shown before data arrives.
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

        // Rows are recycled, so the comment, count and grid visibilities below are set in both
        // branches to clear what an earlier row left.
        if (view == null) {
            view = View.inflate(mContext, R.layout.item_apprise, null);
        }
        JSONObject jsonObject = mJsonArray.optJSONObject(i);
        if (jsonObject != null) {
            SimpleDraweeViewUtil.setNetWorkImage(((SimpleDraweeView) view.findViewById(R.id.head_img1)), "http://web.store.example/" + jsonObject.optString("UserImg"));

            if (!EmptyCheck.isEmpty(jsonObject.optString("UserName"))) {
                ((TextView) view.findViewById(R.id.name)).setText(jsonObject.optString("UserName"));
            }
            ((StarView) view.findViewById(R.id.start_view)).setCurrentChoose(jsonObject.optInt("Star"));

            if (EmptyCheck.isEmpty(jsonObject.optString("Comment"))) {
                view.findViewById(R.id.content).setVisibility(View.GONE);
            } else {
                view.findViewById(R.id.content).setVisibility(View.VISIBLE);
                ((TextView) view.findViewById(R.id.content)).setText(jsonObject.optString("Comment"));
            }
            // Expects CreateDate as a date, a 'T', then a time with ':' separators. '…T14:25:10'
            // is shown as the date part followed by '14:25'.
            String[] s = jsonObject.optString("CreateDate").split("T");
            String[] ss = s[1].split(":");
            ((TextView) view.findViewById(R.id.time)).setText(s[0] + " " + ss[0] + ":" + ss[1]);

            // split takes a regex, so the bar is escaped. An empty ImgUrl yields one empty string
            // rather than an empty array, hence the images[0] check below.
            final String[] images = jsonObject.optString("ImgUrl").split("\\|");

            view.findViewById(R.id.tv_num).setVisibility(View.GONE);

            // The grid holds at most three photos, so the total is shown only when there are more;
            // five photos show 5 with the R.string.tp suffix.
            if (images == null || images.length <= 3) {
                view.findViewById(R.id.tv_num).setVisibility(View.GONE);
            } else {
                view.findViewById(R.id.tv_num).setVisibility(View.VISIBLE);
                ((TextView) view.findViewById(R.id.tv_num)).setText(images.length + mContext.getString(R.string.tp));
            }

            if (images == null || images.length == 0 || EmptyCheck.isEmpty(images[0])) {
                view.findViewById(R.id.rl_gv).setVisibility(View.GONE);
            } else {
                view.findViewById(R.id.rl_gv).setVisibility(View.VISIBLE);
                // The URLs are completed in place, so the grid and ZoomImageActivity both receive
                // full addresses from this one array.
                for (int j = 0; j < images.length; j++) {
                    images[j] = "http://web.store.example/" + images[j];
                }
                ((GridView) view.findViewById(R.id.gv)).setAdapter(new GvAdapter(images));
                ((GridView) view.findViewById(R.id.gv)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        Intent intent = new Intent(mContext, ZoomImageActivity.class);
                        intent.putExtra("img", images);
                        // i is the grid cell position. It matches the array index because the grid
                        // shows the first three entries in order.
                        intent.putExtra("index", i);
                        mContext.startActivity(intent);
                    }
                });
            }

        }


        return view;
    }

    /**
     * Inner, non-static class, so it can inflate with the outer mContext.
     */
    class GvAdapter extends BaseAdapter {
        String[] images;

        public GvAdapter(String[] images) {
            this.images = images;

        }

        @Override
        public int getCount() {
            // Caps the grid at three cells: a two-photo array gives 2, and a seven-photo array
            // gives 3.
            return images == null ? 0 : (images.length <= 3 ? images.length : 3);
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
                view = View.inflate(mContext, R.layout.item_gv_appraise, null);
            }
            SimpleDraweeViewUtil.setNetWorkImage((SimpleDraweeView) view.findViewById(R.id.iv), images[i]);
            return view;
        }


    }
}
