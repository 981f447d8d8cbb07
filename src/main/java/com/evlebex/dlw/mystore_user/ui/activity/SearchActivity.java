/*
 * Searches by a typed keyword and lists the matches. Pressing the keyboard's search action reads
 * the text, hides the keyboard and sends a GET with it as key, tagged with id 19. The callback
 * parses the reply into mSearchJsonArray. The inner adapter reads that array for its row count and
 * row contents, and the item click handler reads it again to pick the screen to open and the
 * extras to pass. Each new reply replaces the whole array.
 */
package com.evlebex.dlw.mystore_user.ui.activity;

import and.utils.activity_fragment_ui.ToastUtils;
import and.utils.data.check.EmptyCheck;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evlebex.dlw.mystore_user.R;
import com.evlebex.dlw.mystore_user.base.BaseActivity;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends BaseActivity {
    private EditText mSearchContentEt;
    private ListView mLv;
    private LvAdapter mLvAdapter;
    /**
     * Last submitted keyword; search sends it as the key parameter.
     */
    private String mSearchContent;
    /**
     * Null until the first reply parses; getCount, getView and the click handler all index into it
     * by the same list position.
     */
    private JSONArray mSearchJsonArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        initSearchEt();

        initStringCallBack();

        initLv();
    }

    /**
     * 搜索
     */
    private void search() {
        HashMap<String, String> parmas = new HashMap<String, String>();

        parmas.put("key", mSearchContent);

        // Id 19 is the only case the callback handles.
        getRequest(parmas, "https://shop.example/Business/GetBusinessAndStore", mStringCallback, 19);
    }

    /**
     * 初始化搜索输入框
     */
    private void initSearchEt() {
        mSearchContentEt = (EditText) findViewById(R.id.searchEt);

        mSearchContentEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Only the search action is handled here; returning false for other actions leaves
                // them to the default handling.
                if (i == EditorInfo.IME_ACTION_SEARCH) {
                    mSearchContent = mSearchContentEt.getText().toString();

                    // An empty box shows a toast and sends nothing, but the method still returns
                    // true so the action is consumed.
                    if (TextUtils.isEmpty(mSearchContent)) {
                        ToastUtils.showShort(SearchActivity.this, R.string.ssnrbkwk);
                    } else {
                        InputMethodManager imm = (InputMethodManager) mSearchContentEt.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        // The keyboard is hidden before the request so the list is visible when
                        // results arrive.
                        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                        search();
                    }

                    return true;
                }
                return false;
            }
        });
    }

    /**
     * 初始化展示搜索结果列表
     */
    private void initLv() {
        mLv = (ListView) findViewById(R.id.lv);

        mLvAdapter = new LvAdapter();

        mLv.setAdapter(mLvAdapter);

        mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Guards clicks made before any results exist; optJSONObject returns null for a
                // position that does not hold an object, and the next check skips it.
                if (mSearchJsonArray != null && mSearchJsonArray.length() > 0) {
                    JSONObject jsonObject = mSearchJsonArray.optJSONObject(i);
                    if (jsonObject != null) {
                        Intent intent = null;
                        // Type 1 opens BusinessCircleActivity with the item's Id, Lati, Long and
                        // Distance under the extra names id, lati, lon and distant; any other Type
                        // opens StoreDetailActivity with Id as storeId. For example,
                        // {"Type":2,"Id":"7"} opens the store screen with storeId "7".
                        if (jsonObject.optInt("Type") == 1) {
                            intent = new Intent(SearchActivity.this, BusinessCircleActivity.class);
                            intent.putExtra("id", jsonObject.optString("Id"));
                            intent.putExtra("lati", jsonObject.optString("Lati"));
                            intent.putExtra("lon", jsonObject.optString("Long"));
                            intent.putExtra("distant", jsonObject.optString("Distance"));
                        } else {
                            intent = new Intent(SearchActivity.this, StoreDetailActivity.class);
                            intent.putExtra("storeId", jsonObject.optString("Id"));
                        }

                        startActivity(intent);
                    }
                }
            }
        });
    }

    /**
     * 初始化回调，根据id处理返回的数据
     */
    private void initStringCallBack() {
        mStringCallback = new StringCallback() {
            // A failed request changes nothing; the list keeps whatever it last showed.
            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(String response, int id) {
                switch (id) {
                    case 19://搜索
                        try {
                            // The array is assigned only if the reply parses, so a malformed reply
                            // keeps the previous results on screen.
                            mSearchJsonArray = new JSONArray(response);

                            // Redraws the list; getCount now reports the new array's length.
                            mLvAdapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        };
    }

    /**
     * Adapter with no data of its own: each method reads mSearchJsonArray at call time, so
     * replacing that field and calling notifyDataSetChanged is enough to refresh the list.
     */
    class LvAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mSearchJsonArray == null ? 0 : mSearchJsonArray.length();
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
            // Rows are recycled, so the address line's visibility is set in both branches below to
            // keep a reused row from showing the previous item's state.
            if (view == null) {
                view = View.inflate(SearchActivity.this, R.layout.item_search_recode, null);
            }

            JSONObject jsonObject = mSearchJsonArray.optJSONObject(i);
            if (jsonObject != null) {
                ((TextView) view.findViewById(R.id.name)).setText(jsonObject.optString("Name"));

                // A missing or empty Address hides the address line instead of showing a blank
                // one.
                if (EmptyCheck.isEmpty(jsonObject.optString("Address"))) {
                    view.findViewById(R.id.address).setVisibility(View.GONE);
                } else {
                    view.findViewById(R.id.address).setVisibility(View.VISIBLE);
                    ((TextView) view.findViewById(R.id.address)).setText(jsonObject.optString("Address"));
                }

                // The icon follows the same Type test as the click handler: Type 1 rows show
                // ico_fjsq and all others ico_fjsj.
                if (jsonObject.optInt("Type") == 1) {
                    ((ImageView) view.findViewById(R.id.iv)).setImageResource(R.drawable.ico_fjsq);
                } else {
                    ((ImageView) view.findViewById(R.id.iv)).setImageResource(R.drawable.ico_fjsj);
                }
            }

            return view;
        }
    }
}
