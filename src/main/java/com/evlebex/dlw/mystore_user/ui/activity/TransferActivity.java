/*
 * Searches members by the text typed in the phone field and lists the matches, and tapping one
 * opens the transfer options screen with that member's JSON. The search button sends the request.
 * The shared callback stores the returned array in mJsonArray and refreshes LvAdapter, which reads
 * that same array for its count and rows. The title bar's extra button opens the transfer record
 * screen.
 */
package com.evlebex.dlw.mystore_user.ui.activity;

import and.utils.activity_fragment_ui.ToastUtils;
import and.utils.data.check.EmptyCheck;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evlebex.dlw.mystore_user.R;
import com.evlebex.dlw.mystore_user.Util.SimpleDraweeViewUtil;
import com.evlebex.dlw.mystore_user.base.BaseActivity;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransferActivity extends BaseActivity {

	private ListView mLv;
	private LvAdapter mLvAdapter;
	/**
	 * Null until the first successful search response; both the adapter and the click listener
	 * index into it.
	 */
	private JSONArray mJsonArray;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_transfer);
		// Assigns the callback before any search can send a request.
		initStringCallBack();
		findViewById(R.id.titlebar).setBackgroundColor(Color.parseColor("#FFFFFF"));
		setTitleBar(R.string.zr);
		setOnClicklistener();
		initLv();
	}
	private void setOnClicklistener() {
		setOtherTv(R.string.zrjl, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(TransferActivity.this, TransferRecordActivity.class));
			}
		});
		findViewById(R.id.ss).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getTransferPeople();
			}
		});
	}
	private void initLv() {
		mLv = (ListView) findViewById(R.id.lv);
		mLvAdapter = new LvAdapter();
		mLv.setAdapter(mLvAdapter);
		mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position maps straight to the array index, so row order matches response order.
				JSONObject jsonObject = mJsonArray.optJSONObject(position);
				Intent intent = new Intent(TransferActivity.this, TransferOptionsActivity.class);
				intent.putExtra("jsonString", jsonObject.toString());
				startActivity(intent);
			}
		});
		
	}
	/**
	 * Reads mJsonArray directly instead of holding its own copy of the data.
	 */
	class LvAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// Reports zero rows until a response arrives, so getView is not asked for rows before
			// mJsonArray exists.
			return mJsonArray==null?0:mJsonArray.length();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a row only when no recycled view is given; recycled rows are overwritten
			// field by field below.
			if(convertView==null){
				convertView = View.inflate(TransferActivity.this, R.layout.item_tran_people, null);
			}
			JSONObject jsonObject = mJsonArray.optJSONObject(position);
			if(jsonObject!=null){
				// HeadImg is treated as a path appended to the fixed server base.
				SimpleDraweeViewUtil.setNetWorkImage((SimpleDraweeView)convertView.findViewById(R.id.head_img1), "http://api.shop.example/"+jsonObject.optString("HeadImg"));
				// Nickname is preferred; an empty nickname falls back to Name.
				if(EmptyCheck.isEmpty(jsonObject.optString("Nickname"))){
					((TextView)convertView.findViewById(R.id.tv)).setText(jsonObject.optString("Name"));
				}else{
					((TextView)convertView.findViewById(R.id.tv)).setText(jsonObject.optString("Nickname"));
				}

			}
			return convertView;
		}
		
	}
	private void getTransferPeople() {
		String et_phonenum = ((EditText)findViewById(R.id.et_phonenum)).getText().toString();
		// Empty input shows a toast and sends no request.
		if(TextUtils.isEmpty(et_phonenum)){
			ToastUtils.showShort(this, R.string.sjhmbkwk1);
		}else{
		    HashMap<String, String> parmas = new HashMap<String, String>();
	        parmas.put("name", et_phonenum);
			// The typed text goes out as the name parameter; id 45 routes the reply to the
			// callback's case 45.
			getRequest(parmas, "https://api.shop.example/Api/Member/GetMemberList", mStringCallback, 45);
		}
		
	}
	private void initStringCallBack(){
		mStringCallback = new StringCallback() {
			
			@Override
			public void onResponse(String response, int id) {
				switch (id) {
				case 45:
					try {
						// A reply that is not a JSON array is only printed, and the previous list
						// stays in place.
						mJsonArray = new JSONArray(response);
						mLvAdapter.notifyDataSetChanged();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;

				default:
					break;
				}
			}
			
			@Override
			public void onError(Call call, Exception e, int id) {
				
			}

		};
	}
}
