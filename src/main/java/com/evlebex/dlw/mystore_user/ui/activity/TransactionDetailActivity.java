/*
 * Shows the details of one finished order, passed in as a JSON string extra, and after a payment
 * can pop up a success dialog filled from a follow-up request. onCreate reads every intent extra,
 * parses the order, fills the labels and wires the buttons. It then registers a Handler with
 * MessageManager and fires the W coin request. initStringCallBack must run before that request
 * because it assigns the callback the request reports to. The callback only writes into
 * mPaySuccessDialog, which exists only when the screen was opened from the pay flow for a payment
 * that was not offline.
 */
package com.evlebex.dlw.mystore_user.ui.activity;

import and.utils.data.check.EmptyCheck;
import and.utils.data.file2io2data.SharedUtils;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.evlebex.dlw.mystore_user.R;
import com.evlebex.dlw.mystore_user.Util.MessageManager;
import com.evlebex.dlw.mystore_user.Util.Utils;
import com.evlebex.dlw.mystore_user.base.BaseActivity;
import com.evlebex.dlw.mystore_user.ui.view.PaySuccessDialog;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class TransactionDetailActivity extends BaseActivity{
	public static final String IS_APPRAIUSE_BTN_VISIABLE="is_appraiuse_btn_visiable";
	public static final String PAY_TYPE ="pay_type";
	public static String ORDER_TYPE="orderType"; 
	public static String ORDER_STRING="orderString";
	private int mOrderType;
	private JSONObject mOrderJsonObject;
	private JSONObject mVCoinjsonObject;
	private String mOrderString;
	private String mPayType;
	/**
	 * Static, so the value set by the latest onCreate is the one any code in the process reads.
	 */
	public static boolean mIsPayDoenLine = false;
	private PaySuccessDialog mPaySuccessDialog;
    public static final String STORE_NAME="storeName";
    public static final String IS_PAY_DOWN_LINE="isPayDoenLine"; 
    public static final String IS_COME_FROM_PAYACTIVITY ="isComeFromPayActivity";
    private boolean mIsComeFromPayActivity;
    private String mStoreName;
    private boolean mIsAppraiseBtnVisiable;
    private Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_transaction_detail);
		// Order type defaults to 1 when the extra is absent; further down, 4 hides the appraise
		// area and 3 changes the status text.
		mOrderType=getIntent().getIntExtra(ORDER_TYPE, 1);
		mOrderString=getIntent().getStringExtra(ORDER_STRING);
		mIsPayDoenLine=getIntent().getBooleanExtra(IS_PAY_DOWN_LINE, false);
		mStoreName=getIntent().getStringExtra(STORE_NAME);
		mPayType=getIntent().getStringExtra(PAY_TYPE);
		// The cash label is hidden when the pay type matches either string resource; order type 4
		// or a visible appraise button can also hide it later.
		if(getString(R.string.yezf).equals(mPayType)||getString(R.string.zfbzf).equals(mPayType)){
			findViewById(R.id.tv_xianjin).setVisibility(View.GONE);
		}
		mIsComeFromPayActivity=getIntent().getBooleanExtra(IS_COME_FROM_PAYACTIVITY, false);
		mIsAppraiseBtnVisiable = getIntent().getBooleanExtra(IS_APPRAIUSE_BTN_VISIABLE, true);
		initStringCallBack();
		// When opened from the pay flow, the back arrow gives way to a finish button that closes
		// this screen and opens the order list, and onKeyDown does not finish on back.
		if(mIsComeFromPayActivity==true){
			findViewById(R.id.iv_back).setVisibility(View.GONE);
			((TextView)findViewById(R.id.tv_other)).setText(getString(R.string.wc));
			findViewById(R.id.tv_other).setVisibility(View.VISIBLE);
			findViewById(R.id.tv_other).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					finish();
					startActivity(new Intent(TransactionDetailActivity.this,OrderListActivivity.class));
				}
			});
            // The success dialog is created only when the payment is not offline; the W coin
            // callback checks it for null, so otherwise the response is parsed but not shown.
            if(mIsPayDoenLine==false){
            	mPaySuccessDialog = new PaySuccessDialog(this);
        		mPaySuccessDialog.show();
            }
		}
		System.out.println("====>mOrderString"+mOrderString);
		try {
			// If parsing fails, the exception is only printed and mOrderJsonObject stays null.
			mOrderJsonObject = new JSONObject(mOrderString);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		findViewById(R.id.titlebar).setBackgroundColor(Color.WHITE);
		setTitleBar(R.string.jyxq);
		if(mOrderType==4){
			findViewById(R.id.ll1).setVisibility(View.GONE);
			findViewById(R.id.tv_xianjin).setVisibility(View.GONE);
			findViewById(R.id.btn_xf).setVisibility(View.GONE);
		}else if(mOrderType==3){
			((TextView)findViewById(R.id.zfststus)).setText(getString(R.string.zfwc));
		}
		((TextView)findViewById(R.id.money)).setText("\uffe5"+mOrderJsonObject.optString("Pay"));
		// A store name extra takes precedence over the order's StoreName field.
		if(TextUtils.isEmpty(mStoreName)){
			((TextView)findViewById(R.id.tv_shxx)).setText(getString(R.string.hhxx)+mOrderJsonObject.optString("StoreName"));
		}else{
			((TextView)findViewById(R.id.tv_shxx)).setText(getString(R.string.hhxx)+mStoreName);
		}
		((TextView)findViewById(R.id.tv_ddbh)).setText(getString(R.string.ddbh)+mOrderJsonObject.optString("Id"));
		// CreateDate looks like "date T time.fraction"
		String[] s = mOrderJsonObject.optString("CreateDate").split("T");
		String[] ss = s[1].split("\\.");
		((TextView)findViewById(R.id.tv_jysj)).setText(getString(R.string.jysj)+s[0]+" "+ss[0]);
		// The order's PayWayTag is preferred; an empty tag falls back to the pay type passed in
		// the intent.
		if(EmptyCheck.isEmpty(mOrderJsonObject.optString("PayWayTag"))){
			((TextView)findViewById(R.id.tv_ZFFS)).setText(getString(R.string.jyfs)+mPayType);			
		}else{
			((TextView)findViewById(R.id.tv_ZFFS)).setText(getString(R.string.jyfs)+mOrderJsonObject.optString("PayWayTag"));		
		}
		// For offline payments the time line is rebuilt the same way, and the pay method is forced
		// to the offline string, replacing the text set just above.
		if(mIsPayDoenLine){
			String[] s1 = mOrderJsonObject.optString("CreateDate").split("T");
			String[] ss1 = s1[1].split("\\.");
			((TextView)findViewById(R.id.tv_jysj)).setText(getString(R.string.jysj)+s1[0]+" "+ss1[0]);
			((TextView)findViewById(R.id.tv_ZFFS)).setText(getString(R.string.jyfs)+getString(R.string.xxzf));
		}
		// The appraise button passes the order Id to the appraise screen with the store appraise
		// type.
		findViewById(R.id.btn_xf).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(TransactionDetailActivity.this, PublishAppraiseActivity.class);
				i.putExtra(PublishAppraiseActivity.TYPE_APPRAISE, PublishAppraiseActivity.TYPE_STORE);
				i.putExtra("orderId", mOrderJsonObject.optString("Id"));
				startActivity(i);				
			}
		});
		// The appraise flag defaults to true, which keeps the button and hides the cash label;
		// false hides the button instead.
		if(mIsAppraiseBtnVisiable != true){
			findViewById(R.id.btn_xf).setVisibility(View.GONE);
		}else{
			findViewById(R.id.tv_xianjin).setVisibility(View.GONE);			
		}
		// Message 7 posted through MessageManager closes this screen; other codes are ignored.
		mHandler = new Handler() {
            public void handleMessage(android.os.Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 7:
                        finish();
                        break;
                }
            };
        };
        MessageManager.getInstance().addHandler(mHandler);
		
		getUserWRecord();		
	}

	/**
	 * Requests the user's W coin details.
	 */
	private void getUserWRecord() {
		HashMap<String,String> parmas = new HashMap<String,String>();
		parmas.put("userId", SharedUtils.getMemberId());
		// Request id 10 routes the response to the case 10 branch of the shared callback.
		getRequest(parmas, "https://api.shop.example/business/GetUserWDetails", mStringCallback, 10);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the handler registered in onCreate so MessageManager stops delivering to this
		// activity.
		MessageManager.getInstance().removeHandler(mHandler);     
	}
	private void initStringCallBack(){
		mStringCallback = new StringCallback() {
			
			@Override
			public void onResponse(String response, int id) {
				switch (id) {
				case 10:
					try {
						mVCoinjsonObject = new JSONObject(response);
					
										
					double payMoney = mOrderJsonObject.optDouble("Pay");
										
										
				 // When the escaped spend field is zero, the fixed 300 is shown as the remaining
				 // amount; otherwise the remainder is 300 minus that field after formatting.
				 if(mVCoinjsonObject.optDouble("\u518d\u6d88\u8d39")==0){
					   
					   String str= getString(R.string.bcxf)+payMoney+getString(R.string.dcvjb)+Utils.formatTwoDecimals(mVCoinjsonObject.optDouble("\u6301\u6709W\u5e01"))+getString(R.string.gjb)+300+getString(R.string.yuan);
                     if(mPaySuccessDialog!=null){
                    	 mPaySuccessDialog.setContent(str); 
                      }
                    }else{
                    	// Example: if the formatted field parses to 120.5, stillToSpend is 179.5,
                    	// which is formatted again before display.
                    	double stillToSpend =300 - Double.valueOf(Utils.formatTwoDecimals(mVCoinjsonObject.optDouble("\u518d\u6d88\u8d39")));
                    	 String str= getString(R.string.bcxf)+payMoney+getString(R.string.dcvjb)+Utils.formatTwoDecimals(mVCoinjsonObject.optDouble("\u6301\u6709W\u5e01"))+getString(R.string.gjb)+Utils.formatTwoDecimals(stillToSpend)+getString(R.string.yuan);
                    if(mPaySuccessDialog!=null){
                  	 mPaySuccessDialog.setContent(str); 
                   }

                      }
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
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen only when it was not opened from the pay flow.
		if(keyCode==KeyEvent.KEYCODE_BACK&&mIsComeFromPayActivity==false){
			finish();
		}
		return false;
	}

}
