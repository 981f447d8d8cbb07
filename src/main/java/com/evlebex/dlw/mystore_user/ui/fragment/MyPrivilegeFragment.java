/*
 * Shows the member privilege screen. On creation it requests the member's card and two four-item
 * news lists, and each reply returns to one shared StringCallback, which picks its branch by the
 * numeric id given with the request. The card reply decides whether the card section is visible.
 * When it is, the code also fetches the account so it can load the avatar, and it derives a level
 * and a progress value from ConsumptionTotal. The two lists fill horizontal strips through
 * LvAdapter, and tapping an item opens its detail page. A handler registered with MessageManager
 * in onCreateView re-requests the card for certain message codes, and onDestroy removes it.
 */
package com.evlebex.dlw.mystore_user.ui.fragment;

import and.utils.activity_fragment_ui.ToastUtils;
import and.utils.data.check.EmptyCheck;
import and.utils.data.file2io2data.SharedUtils;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evlebex.dlw.mystore_user.R;
import com.evlebex.dlw.mystore_user.Util.MessageManager;
import com.evlebex.dlw.mystore_user.Util.SimpleDraweeViewUtil;
import com.evlebex.dlw.mystore_user.base.BaseFragment;
import com.evlebex.dlw.mystore_user.ui.activity.NewListActivity;
import com.evlebex.dlw.mystore_user.ui.activity.WebviewActivity;
import com.evlebex.dlw.mystore_user.widght.HorizontalListView;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyPrivilegeFragment extends BaseFragment {


    private HorizontalListView mHlv1;
    private HorizontalListView mHlv2;
    private LvAdapter mLvAdpter1;
    private LvAdapter mLvAdpter2;
    /**
     * Last list parsed for the first strip (reply id 50); clicks on hlv1 index into it by
     * position.
     */
    private JSONArray mDirectorActivityJsonArray;
    /**
     * Last list parsed for the second strip (reply id 51); clicks on hlv2 index into it by
     * position.
     */
    private JSONArray mDirectorInvestmentDynamicJsonArray;
    private Handler mHandler;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Parsed card reply (id 41), read for Status and ConsumptionTotal.
     */
    private JSONObject mDirectorCardJsonObject;
    /**
     * Parsed account reply (id 8), read for HeadImg.
     */
    private JSONObject mMemberJson;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initStringCallBack must run before the init and fetch calls below, because each of them
        // passes mStringCallBack to getRequest and would otherwise hand over whatever the field
        // held before.
        mFragmentView = View.inflate(mActivity, R.layout.fragment_my_privilege, null);
        initStringCallBack();
        initHlv1();
        initHlv2();
        getMyDirectorCard();

        // Messages with codes 11, 13, 19, 21 or 25 re-request the card, and any other code is
        // ignored. The instance is kept in mHandler so onDestroy can remove that same handler.
        MessageManager.getInstance().addHandler(mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 11:
                    case 13:
                    case 19:
                    case 21:
                    case 25:
                        getMyDirectorCard();
                        break;
                }
            }
        });
        setOnClicklistener();
        initSwipeRefreshLayout();
        return mFragmentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering stops MessageManager from delivering to a handler whose views belong to a
        // destroyed fragment.
        MessageManager.getInstance().removeHandler(mHandler);
    }

    private void setOnClicklistener() {
        // The first two targets open NewListActivity with newId 1400 and 1401, the same ids whose
        // first four items fill hlv1 and hlv2. The rest open fixed detail pages in
        // WebviewActivity, except tjfx, which only shows a toast.
        mFragmentView.findViewById(R.id.dshd_ckqb).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, NewListActivity.class);
                intent.putExtra("newId", "1400");
                startActivity(intent);
            }
        });
        mFragmentView.findViewById(R.id.rl_dsktzhd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, NewListActivity.class);
                intent.putExtra("newId", "1401");
                startActivity(intent);
            }
        });
        mFragmentView.findViewById(R.id.srgj).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, WebviewActivity.class);
                intent.putExtra("url", "http://web.shop.example/News/Detail/24");
                startActivity(intent);
            }
        });
        mFragmentView.findViewById(R.id.srdz).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, WebviewActivity.class);
                intent.putExtra("url", "http://web.shop.example/News/Detail/25");
                startActivity(intent);
            }
        });
        mFragmentView.findViewById(R.id.srmy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, WebviewActivity.class);
                intent.putExtra("url", "http://web.shop.example/News/Detail/26");
                startActivity(intent);
            }
        });
        mFragmentView.findViewById(R.id.srzl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, WebviewActivity.class);
                intent.putExtra("url", "http://web.shop.example/News/Detail/27");
                startActivity(intent);
            }
        });
        mFragmentView.findViewById(R.id.srbb).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, WebviewActivity.class);
                intent.putExtra("url", "http://web.shop.example/News/Detail/28");
                startActivity(intent);
            }
        });
        mFragmentView.findViewById(R.id.srbm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, WebviewActivity.class);
                intent.putExtra("url", "http://web.shop.example/News/Detail/29");
                startActivity(intent);
            }
        });
        mFragmentView.findViewById(R.id.zxsf).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, WebviewActivity.class);
                intent.putExtra("url", "http://web.shop.example/News/Detail/30");
                startActivity(intent);
            }
        });
        mFragmentView.findViewById(R.id.tjfx).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtils.showShort(mActivity, R.string.gdgn);
            }
        });
    }

    private void initSwipeRefreshLayout() {
        mSwipeRefreshLayout = (SwipeRefreshLayout) mFragmentView.findViewById(R.id.swipeRefreshLayout);
        // A pull only clears the refreshing indicator straight away and reloads nothing, so new
        // card data arrives through the handler codes set up in onCreateView.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });

    }

    /**
     * The member id from SharedUtils is appended to the path, and the reply comes back to
     * mStringCallBack with id 41.
     */
    private void getMyDirectorCard() {
        HashMap<String, String> parmas = new HashMap<>();
        getRequest(parmas, "https://web.shop.example/Api/Options/GetMyCard/" + SharedUtils.getMemberId(), mStringCallBack, 41);
    }

    /**
     * Called only from the card reply when Status is not 0; its reply, id 8, loads the avatar.
     */
    private void getAccountInformation() {//获取用户相关信息
        HashMap<String, String> parmas = new HashMap<>();
        System.out.println("====>url:" + "https://web.shop.example/Account/GetAccount/" + SharedUtils.getMemberId());
        getRequest(parmas, "https://web.shop.example/Account/GetAccount/" + SharedUtils.getMemberId(), mStringCallBack, 8);
    }


    /**
     * Fetches page 1 of news list 1400 with reply id 50 and binds a LvAdapter that shows nothing
     * until that reply sets its array.
     */
    private void initHlv1() {
        mHlv1 = (HorizontalListView) mFragmentView.findViewById(R.id.hlv1);
        getDirectorCardList("1400", 50);
        mLvAdpter1 = new LvAdapter();
        mHlv1.setAdapter(mLvAdpter1);
        mHlv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Items exist only after case 50 has stored a non-empty array, so the field is set
                // whenever a click arrives. optJSONObject yields null for a non-object entry, and
                // such an entry is skipped. The detail URL ends with the item's Id.
                JSONObject jsonObject = mDirectorActivityJsonArray.optJSONObject(position);
                if (jsonObject != null) {
                    Intent intent = new Intent(mActivity, WebviewActivity.class);
                    intent.putExtra("url", "http://web.shop.example/News/Detail/" + jsonObject.optString("Id"));
                    startActivity(intent);
                }
            }
        });
    }

    private void initHlv2() {
        mHlv2 = (HorizontalListView) mFragmentView.findViewById(R.id.hlv2);
        // Same as initHlv1, but for list 1401, reply id 51 and
        // mDirectorInvestmentDynamicJsonArray.
        getDirectorCardList("1401", 51);
        mLvAdpter2 = new LvAdapter();
        mHlv2.setAdapter(mLvAdpter2);
        mHlv2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JSONObject jsonObject = mDirectorInvestmentDynamicJsonArray.optJSONObject(position);
                if (jsonObject != null) {
                    Intent intent = new Intent(mActivity, WebviewActivity.class);
                    intent.putExtra("url", "http://web.shop.example/News/Detail/" + jsonObject.optString("Id"));
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Asks for the first page with at most four items. claabackId goes to getRequest and selects
     * the case in onResponse that handles the reply.
     */
    private void getDirectorCardList(String id, int claabackId) {
        HashMap<String, String> parmas = new HashMap<>();
        parmas.put("pageIndex", "1");
        parmas.put("pageSize", "4");
        getRequest(parmas, "https://web.shop.example/Api/NewsAPI/GetNewsList/" + id, mStringCallBack, claabackId);
    }

    private void initStringCallBack() {
        mStringCallBack = new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(String response, int id) {
                // One callback serves all four requests (ids 8, 41, 50, 51), and the id given to
                // getRequest picks the branch.
                switch (id) {
                    case 8:
                        try {
                            mMemberJson = new JSONObject(response);
                            // HeadImg is treated as a path under the site root and shown in
                            // head_img1.
                            SimpleDraweeViewUtil.setNetWorkImage((SimpleDraweeView) mFragmentView.findViewById(R.id.head_img1), "http://web.shop.example/" + mMemberJson.optString("HeadImg"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 41:
                        // An empty body leaves the card views unchanged, and a body that is not
                        // JSON is only logged.
                        if (!EmptyCheck.isEmpty(response))
                            try {
                                mDirectorCardJsonObject = new JSONObject(response);
                                // Status "0" hides rl_ds and view1. Any other value, including a
                                // missing Status (which optString turns into an empty string),
                                // shows them and goes on to fetch the account.
                                if ("0".equals(mDirectorCardJsonObject.optString("Status"))) {
                                    mFragmentView.findViewById(R.id.rl_ds).setVisibility(View.GONE);
                                    mFragmentView.findViewById(R.id.view1).setVisibility(View.GONE);

                                } else {
                                    mFragmentView.findViewById(R.id.rl_ds).setVisibility(View.VISIBLE);
                                    mFragmentView.findViewById(R.id.view1).setVisibility(View.VISIBLE);
                                    getAccountInformation();
                                    // optString gives an empty string for a missing key, so this
                                    // check keeps optDouble from being read when there is no
                                    // total.
                                    if (!EmptyCheck.isEmpty(mDirectorCardJsonObject.optString("ConsumptionTotal"))) {
                                        // Both values start from the absolute total. The whole one
                                        // gives the level, and the other is cut down to the part
                                        // inside the current 10000 step.
                                        double wholeConsumptionTotal = Math.abs(mDirectorCardJsonObject.optDouble("ConsumptionTotal"));
                                        double consumptionTotal = Math.abs(mDirectorCardJsonObject.optDouble("ConsumptionTotal"));
                                        // Example: a total of 25300 is above 10000, so
                                        // consumptionTotal becomes 25300 % 10000 = 5300, while
                                        // wholeConsumptionTotal stays 25300.
                                        if (consumptionTotal > 10000) {
                                            consumptionTotal = consumptionTotal % 10000;
                                        }

                                        // For 25300 the level is floor(2.53) + 1 = 3, and any
                                        // total below 10000 gives level 1.
                                        int jiebie = (int) Math.floor(wholeConsumptionTotal / 10000) + 1;
                                        ((TextView) mFragmentView.findViewById(R.id.dsjb)).setText(getString(R.string.dqdj) + jiebie + getString(R.string.xds));
                                        // For 5300 this is floor(100 * 5300 / 10000) = 53, and the
                                        // yxf label then shows 5300.0, because the double is
                                        // concatenated directly.
                                        int progress = (int) Math.floor(100 * consumptionTotal / 10000);
                                        ((ProgressBar) mFragmentView.findViewById(R.id.my_progress)).setProgress(progress);

                                        ((TextView) mFragmentView.findViewById(R.id.yxf)).setText(getString(R.string.yxf) + consumptionTotal + getString(R.string.yuan));
                                    } else {
                                        ((ProgressBar) mFragmentView.findViewById(R.id.my_progress)).setProgress(0);

                                        ((TextView) mFragmentView.findViewById(R.id.yxf)).setText(getString(R.string.yxf) + "0" + getString(R.string.yuan));
                                    }

                                }
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                        break;
                    case 50:
                        try {
                            mDirectorActivityJsonArray = new JSONArray(response);
                            // An empty list hides the rl_dshd block and returns from onResponse,
                            // which leaves the first adapter without data.
                            if (mDirectorActivityJsonArray == null || mDirectorActivityJsonArray.length() == 0) {
                                mFragmentView.findViewById(R.id.rl_dshd).setVisibility(View.GONE);
                                return;
                            }
                            // setJsonArray also tells the strip to redraw.
                            mLvAdpter1.setJsonArray(mDirectorActivityJsonArray);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 51:
                        try {
                            mDirectorInvestmentDynamicJsonArray = new JSONArray(response);
                            if (mDirectorInvestmentDynamicJsonArray == null || mDirectorInvestmentDynamicJsonArray.length() == 0) {
                                // Same rule for the second strip, which hides rl_dsktzhd instead.
                                mFragmentView.findViewById(R.id.rl_dsktzhd).setVisibility(View.GONE);
                                return;
                            }
                            mLvAdpter2.setJsonArray(mDirectorInvestmentDynamicJsonArray);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        };
    }

    /**
     * Renders a JSONArray of news items as image-and-title cells. Each strip has its own instance.
     */
    class LvAdapter extends BaseAdapter {

        /**
         * Replaces the data and triggers a redraw; after a null array, getCount returns 0.
         */
        public void setJsonArray(JSONArray jsonArray) {
            this.jsonArray = jsonArray;
            notifyDataSetChanged();
        }

        private JSONArray jsonArray;

        @Override
        public int getCount() {
            return jsonArray == null ? 0 : jsonArray.length();
        }

        @Override
        public Object getItem(int position) {
            // The click listeners read the fragment's arrays directly instead of calling this, and
            // the method returns null, while getItemId returns 0.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled cell is reused, and only its image and title are rewritten.
            if (convertView == null) {
                convertView = View.inflate(mActivity, R.layout.item_my_privilege, null);
            }
            JSONObject jsonObject = jsonArray.optJSONObject(position);
            // ImgUrl is appended to the site root to form the image address, and Title fills the
            // text.
            SimpleDraweeViewUtil.setNetWorkImage((SimpleDraweeView) convertView.findViewById(R.id.iv), "http://web.shop.example/" + jsonObject.optString("ImgUrl"));
            ((TextView) convertView.findViewById(R.id.tv)).setText(jsonObject.optString("Title"));
            return convertView;
        }
    }
}
