/*
 * Lets the user rate and review either a business area or a store, with a star score, up to 150
 * characters of text and optional pictures. Pictures picked from the gallery are uploaded one by
 * one on a background thread, and each upload's returned "Model" object is collected in
 * mPostFileJsonList. The submit button then sends the comment and the joined file paths to one of
 * two endpoints, chosen by mAppraiseType. A single StringCallback handles every response and tells
 * requests apart by their numeric id: 6 for uploads, 18 and 25 for the two comment endpoints.
 */
package com.evlebex.dlw.mystore_user.ui.activity;

import and.utils.activity_fragment_ui.ToastUtils;
import and.utils.data.file2io2data.SharedUtils;
import and.utils.image.BitmapCompressor;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evlebex.dlw.mystore_user.R;
import com.evlebex.dlw.mystore_user.Util.MessageManager;
import com.evlebex.dlw.mystore_user.Util.SimpleDraweeViewUtil;
import com.evlebex.dlw.mystore_user.base.BaseActivity;
import com.evlebex.dlw.mystore_user.widght.StarView;
import com.evlebex.dlw.mystore_user.widght.StaticGridView;
import com.tangxiaolv.telegramgallery.GalleryActivity;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布评价
 */

public class PublishAppraiseActivity extends BaseActivity {
    /**
     * Intent extra key for the appraise type, which picks both the endpoint and whether the user
     * id or the order id is sent.
     */
    public static final String TYPE_APPRAISE = "appraiseType";
    public static final String ORDER_ID = "orderId";
    /**
     * Default appraise type when the intent carries no TYPE_APPRAISE extra; it is also sent as the
     * UploadSource of every picture.
     */
    public static final int TYPE_BUINESS_CRICLE = 5;
    public static final String STORE_NAME = "storeName";

    public static final int TYPE_STORE = 6;

    /**
     * Request code passed to the gallery and matched again in onActivityResult.
     */
    private static final int PHOTO_PICK = 2;//选择相册

    private StaticGridView mStaticGridView;
    private Gvadapter mGvAdapter;
    /**
     * Local file paths of the chosen pictures; the grid shows one tile per entry plus a trailing
     * "add" tile, and a gallery result replaces the whole list.
     */
    private List<String> mImageList = new ArrayList<>();
    private int mTextNum;
    private  String mFinalString;
    /**
     * Upload results in the order their responses arrive; it is cleared before every re-upload so
     * that it only reflects the current pictures.
     */
    private List<JSONObject> mPostFileJsonList = new ArrayList<>();
    private int mAppraiseType;
    private String mBuinessId;
    /**
     * One-based star count taken from the tapped star; before any tap it holds the StarView's
     * initial choice.
     */
    private int mStar;
    private StarView mStarView;
    private String mAppraiseComment;
    private String mOrderId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_appraise);
        setTitleBar(R.string.pj);
        findViewById(R.id.titlebar).setBackgroundColor(Color.WHITE);
        // Falls back to the business-area type when the extra is absent.
        mAppraiseType = getIntent().getIntExtra(TYPE_APPRAISE, TYPE_BUINESS_CRICLE);
        mBuinessId = getIntent().getStringExtra("buinessId");
        mOrderId = getIntent().getStringExtra("orderId");

        mStarView =  (StarView) findViewById(R.id.start_view);
        mStar = mStarView.getStarChoose();
        mStarView.setmStarItemClickListener(new StarView.OnStarItemClickListener() {
            @Override
            public void onItemClick(View view,  int pos) {
                // pos is zero-based, so tapping the third star stores 3.
                mStar = pos + 1;
                ToastUtils.showShort(PublishAppraiseActivity.this,""+mStar);
            }
        });

        initGv();
        // Must run before any request is made, since every post and upload passes mStringCallback.
        initStringCallBack();

        findViewById(R.id.btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mAppraiseComment = ((EditText) findViewById(R.id.comment)).getText().toString();
                // A review is accepted if at least one upload has returned or the text is
                // non-empty; otherwise only a hint is shown.
                if (mPostFileJsonList.size() == 0 && TextUtils.isEmpty(mAppraiseComment)) {
                    ToastUtils.showShort(PublishAppraiseActivity.this, R.string.bxsctphwz);
                } else {
                    postComment();
                }
            }
        });

        ((EditText) findViewById(R.id.comment)).addTextChangedListener (new TextWatcher() {
            @Override public void beforeTextChanged (CharSequence s, int start, int count, int after) {
            }

            @Override public void onTextChanged (CharSequence s, int start, int before, int count) {
                mTextNum = s.toString().length();
                // Input longer than 150 characters is cut to its first 150; the setText call fires
                // this watcher again with exactly 150 characters, which passes the check, so it
                // does not loop.
                if (mTextNum > 150) {
                    ToastUtils.showLong(PublishAppraiseActivity.this, R.string.zdwsz);
                    mFinalString = s.toString();
                    ((EditText) findViewById(R.id.comment)).setText(mFinalString.substring(0, 150));
                }
            }

            @Override public void afterTextChanged (Editable s) {
            }
        });

    }

    private void initGv() {

        mStaticGridView = (StaticGridView) findViewById(R.id.sgv);
        mGvAdapter = new Gvadapter();
        mStaticGridView.setAdapter(mGvAdapter);
    }

    /**
     * Builds the review form: "id" is the business id, followed by either the member id
     * (business-area type) or the order id (any other type), the star count, the text and the
     * image paths.
     */
    private void postComment (){
        HashMap<String, String> parmas = new HashMap<>();

        parmas.put("id", mBuinessId);
        if (mAppraiseType == TYPE_BUINESS_CRICLE) {
            parmas.put("UserId", SharedUtils.getMemberId());
        } else {
            parmas.put("orderId", mOrderId);
        }

        parmas.put("star", ""+mStar);
        parmas.put("comment", mAppraiseComment);
        StringBuilder filePaths = new StringBuilder();

        if(mPostFileJsonList.size()>0){
            for (int i = 0; i < mPostFileJsonList.size(); i++) {
                JSONObject jsonObject = mPostFileJsonList.get(i);
                if (jsonObject != null) {
                    // Commas are stripped from each path and every path is followed by "|", so
                    // uploads returning "a.jpg" and "b.jpg" give "a.jpg|b.jpg|"; with no uploads
                    // imgUrl is an empty string.
                    String  filePath = jsonObject.optString("FilePath").replace(",", "");;
                    filePaths.append(filePath);
                    filePaths.append("|");
                }
            }
        }

        parmas.put("imgUrl",filePaths.toString());
        mLoadingDiaolg.show();
        // The request id (18 or 25) is what onResponse uses to recognise the review reply.
        if (mAppraiseType == TYPE_BUINESS_CRICLE) {
            postJson(parmas, "https://web.shop.example/Business/PostAddBusinessAreaComment",mStringCallback,18);
        } else {
            postJson(parmas, "https://web.shop.example/Business/PostAddStoreComment",mStringCallback,25);
        }
    }


    /**
     * Uploads every picture in mImageList from a new thread: each file is decoded and compressed
     * within 800x1280 bounds, turned into a string and posted with id 6, and its result is added
     * in the callback.
     */
    private void updateFiles() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < mImageList.size(); i++) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("MemberId", SharedUtils.getMemberId());
                    map.put("UploadSource", mAppraiseType + "");
                    map.put("FileName", new File(mImageList.get(i)).getName());
                    map.put("FileData", BitmapCompressor.compreeBitmapToString(BitmapCompressor.getBitmapFromFile(new File(mImageList.get(i)), 800, 1280), 800, 1280));
                    postJson(map, "https://web.shop.example/api/UploadAPI/PostUploadFile", mStringCallback, 6);
                }
            }
        }).start();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed pick leaves the current pictures and uploads untouched.
        if (resultCode != RESULT_OK) return;
        switch (requestCode) {
            case PHOTO_PICK: {
                // The new selection replaces the old one entirely, so earlier upload results are
                // dropped and all pictures are uploaded again.
                mImageList = (List<String>) data.getSerializableExtra("PHOTOS");
                mPostFileJsonList.clear();
                mGvAdapter.notifyDataSetChanged();
                mLoadingDiaolg.show();
                updateFiles();
            }
            break;
        }
    }

    /**
     * Grid adapter over mImageList; positions below the list size show a picture with a delete
     * button, and the position equal to the size shows the "add" tile.
     */
    class Gvadapter extends BaseAdapter {
        @Override public int getCount () {

            // One extra slot for the "add" tile; a null list shows nothing.
            return mImageList == null ? 0 : mImageList.size()+1;
        }

        @Override public Object getItem (int position) {
            return null;
        }

        @Override public long getItemId (int position) {
            return 0;
        }

        @Override public View getView (final int position, View convertView, ViewGroup parent) {
            if (convertView == null){
                convertView = View.inflate(PublishAppraiseActivity.this, R.layout.item_picture, null);
            }

            // The last slot opens the gallery and hides the delete icon that a recycled view may
            // still show.
            if (position == mImageList.size()){
                ((SimpleDraweeView) convertView.findViewById(R.id.iv)).setImageResource(R.drawable.bn_tj);
                convertView.findViewById(R.id.iv1).setVisibility(View.GONE);

                convertView.findViewById(R.id.iv).setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick (View v) {
                        GalleryActivity.openActivity(PublishAppraiseActivity.this,  false, 8, PHOTO_PICK);
                    }
                });
            }else{
                convertView.findViewById(R.id.iv1).setVisibility(View.VISIBLE);
                SimpleDraweeViewUtil.setNetWorkImage((SimpleDraweeView) convertView.findViewById(R.id.iv), "file://"+mImageList.get(position));
                convertView.findViewById(R.id.iv1).setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick (View v) {
                        // Removing a picture throws away all upload results and uploads the
                        // remaining pictures again.
                        mImageList.remove(position);
                        notifyDataSetChanged();
                        mPostFileJsonList.clear();
                        updateFiles();
                    }
                });
            }

            return convertView;
        }
    }

    private void initStringCallBack (){
        mStringCallback = new StringCallback() {
            // Runs after every request whatever its id, so the loading dialog closes when the
            // first reply comes back.
            @Override public void onAfter (int id) {
                super.onAfter(id);
                mLoadingDiaolg.dismiss();
            }

            @Override public void onError (Call call, Exception e, int id) {
                ToastUtils.showShort(PublishAppraiseActivity.this, R.string.wlyc);

            }

            @Override public void onResponse (String response, int id) {
                switch (id) {
                    case 18:
                    case 25:
                        // Both "1" and "2" count as success and close the screen, and they differ
                        // only in the message code they broadcast; any other reply shows the
                        // failure text, and the break skips finish().
                        if ("1".equals(response)) {
                            ToastUtils.showShort(PublishAppraiseActivity.this, R.string.pjcg);
                            MessageManager.getInstance().sendMessage(5,new Object());
                        } else if ("2".equals(response)) {
                            ToastUtils.showShort(PublishAppraiseActivity.this, R.string.pjcg);
                            MessageManager.getInstance().sendMessage(7,new Object());
                        } else {
                            ToastUtils.showShort(PublishAppraiseActivity.this, R.string.pjsb);
                            break;
                        }
                        finish();

                        break;
                    // Upload reply: its "Model" object is kept for the later review post, and
                    // replies without one are ignored.
                    case 6:
                        try {
                            JSONObject json = new JSONObject(response);
                            if(json !=null){
                                JSONObject modelJson =  json.optJSONObject("Model");
                                if(modelJson !=null){
                                   mPostFileJsonList.add(modelJson);
                                }

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        break;
                }
            }
        };
    }
}
