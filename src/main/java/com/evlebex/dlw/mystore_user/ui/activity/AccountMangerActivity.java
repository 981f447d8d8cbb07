/*
 * Shows the signed-in member's account and lets the user change it. Each time the screen resumes
 * it requests the account record with request id 8, and one shared string callback fills the
 * avatar, nickname and name views from the JSON reply. The nickname, mobile and password rows open
 * a web view on a page whose path ends with the member id. The avatar row opens a gallery picker;
 * each picked image is compressed on a background thread and posted with id 6. A successful upload
 * reply reloads the account and broadcasts code 16, and logout finishes the screen and broadcasts
 * code 0.
 */
package com.evlebex.dlw.mystore_user.ui.activity;

import and.utils.activity_fragment_ui.ToastUtils;
import and.utils.data.check.EmptyCheck;
import and.utils.data.file2io2data.SharedUtils;
import and.utils.image.BitmapCompressor;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evlebex.dlw.mystore_user.R;
import com.evlebex.dlw.mystore_user.Util.MessageManager;
import com.evlebex.dlw.mystore_user.Util.SimpleDraweeViewUtil;
import com.evlebex.dlw.mystore_user.base.BaseActivity;
import com.tangxiaolv.telegramgallery.GalleryActivity;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountMangerActivity extends BaseActivity {

    /**
     * Paths returned by the gallery picker; replaced as a whole on each pick and read later by the
     * upload thread.
     */
    private List<String> mImageList = new ArrayList<>();
    private List<JSONObject> mPostFileJsonList = new ArrayList<>();
    /**
     * The same request code is passed to the gallery and matched in onActivityResult, so both uses
     * must stay equal.
     */
    private static final int PHOTO_PICK = 2;
    /**
     * Last parsed account reply, overwritten by every id 8 response.
     */
    private JSONObject mMemberJson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);
        setTitleBar(R.string.zhgl);
        findViewById(R.id.titlebar).setBackgroundColor(Color.WHITE);
        setOnClicklistener();
        // onCreate always runs before onResume, so the callback is assigned before the first
        // account request passes mStringCallback.
        initStringCallBack();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than in onCreate reloads the record each time the user comes back,
        // for example from one of the web view edit pages.
        getAccountInformation();//获取账户信息
    }

    private void setOnClicklistener() {
        findViewById(R.id.btn_logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedUtils.logout(AccountMangerActivity.this);
                finish();
                // Code 0 is broadcast through MessageManager after finish() has been requested for
                // this screen.
                MessageManager.getInstance().sendMessage(0, new Object());
            }
        });
        //更改昵称
        findViewById(R.id.rl_nc).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AccountMangerActivity.this, WebviewActivity.class);
                // The member id is appended to the page path; the mobile and password rows build
                // their URLs the same way.
                intent.putExtra("url", "http://shop.example/Account/Updatenickname/" + SharedUtils.getMemberId());
                startActivity(intent);
            }
        });
        //更改手机
        findViewById(R.id.rl_sj).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AccountMangerActivity.this, WebviewActivity.class);
                intent.putExtra("url", "http://shop.example/Account/UpdateMobile/" + SharedUtils.getMemberId());
                startActivity(intent);
            }
        });
        //更改密码
        findViewById(R.id.rl_mm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AccountMangerActivity.this, WebviewActivity.class);
                intent.putExtra("url", "https://shop.example/Account/UpdatePwd/" + SharedUtils.getMemberId());
                startActivity(intent);
            }
        });
        //上传头像
        findViewById(R.id.acountmanger).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // PHOTO_PICK is the request code, so the chosen paths come back through
                // onActivityResult.
                GalleryActivity.openActivity(AccountMangerActivity.this, false, 1, PHOTO_PICK);
            }
        });
    }

    /**
     * 获取账户信息
     */
    private void getAccountInformation() {
        HashMap<String, String> parmas = new HashMap<>();
        System.out.println("====>url:https://shop.example/Account/GetAccount/" + SharedUtils.getMemberId());
        // The parameter map stays empty because the member id travels in the path; id 8 routes the
        // reply to the account branch of onResponse.
        getRequest(parmas, "https://shop.example/Account/GetAccount/" + SharedUtils.getMemberId(), mStringCallback, 8);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick returns a result code other than RESULT_OK, so the extras are read only
        // after both checks pass.
        if (resultCode == RESULT_OK && requestCode == PHOTO_PICK) {
            mImageList = (List<String>) data.getSerializableExtra("PHOTOS");
            // The loading dialog shown here is dismissed in the callback's onAfter.
            mLoadingDiaolg.show();
            updateFiles();
        }
    }

    /**
     *  上传头像到服务器
     */
    private void updateFiles() {
        // Decoding and compressing the bitmaps runs on a separate thread to keep that work off the
        // main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Each path gets its own POST with id 6. Two picked images would give two toasts
                // and two account reloads.
                for (int i = 0; i < mImageList.size(); i++) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("MemberId", SharedUtils.getMemberId());
                    map.put("FileName", new File(mImageList.get(i)).getName());
                    // The file is decoded within an 800 by 1280 bound, then compressed to a string
                    // that is sent as FileData.
                    map.put("FileData", BitmapCompressor.compreeBitmapToString(BitmapCompressor.getBitmapFromFile(new File(mImageList.get(i)),
                            800, 1280), 800, 1280));
                    postRequest(map, "https://shop.example/Account/UpdateHeadImg", mStringCallback, 6);
                }
            }
        }).start();
    }

    private void initStringCallBack() {
        mStringCallback = new StringCallback() {
            // onAfter runs for every request id, so both the account load and the upload close the
            // dialog.
            @Override
            public void onAfter(int id) {
                super.onAfter(id);
                mLoadingDiaolg.dismiss();
            }

            @Override
            public void onError(Call call, Exception e, int id) {
            }

            @Override
            public void onResponse(String response, int id) {
                // The ids match those passed with the requests: 8 for the account load and 6 for
                // the avatar upload.
                switch (id) {
                    case 8:
                        try {
                            mMemberJson = new JSONObject(response);
                            // optString returns an empty string for a missing key, so a view is
                            // only updated when its field is present. The avatar path in the reply
                            // is relative and is prefixed with the site root.
                            if (!EmptyCheck.isEmpty(mMemberJson.optString("HeadImg"))) {
                                SimpleDraweeViewUtil.setNetWorkImage((SimpleDraweeView) findViewById(R.id.head_img1), "http://shop.example/" + mMemberJson.optString("HeadImg"));
                                System.out.println("====>mMemberJson:http://shop.example/" + mMemberJson.optString("HeadImg"));
                            }
                            if (!EmptyCheck.isEmpty(mMemberJson.optString("Nickname"))) {
                                ((TextView) findViewById(R.id.nc)).setText(mMemberJson.optString("Nickname"));
                            }
                            if (!EmptyCheck.isEmpty(mMemberJson.optString("Name"))) {
                                ((TextView) findViewById(R.id.phonenum)).setText(mMemberJson.optString("Name"));
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 6:
                        try {
                            JSONObject json = new JSONObject(response);
                            if (json != null) {
                                ToastUtils.showShort(AccountMangerActivity.this, json.optString("msg"));
                                // When "succ" is false or missing, only the toast with the server
                                // message appears.
                                if (json.optBoolean("succ")) {
                                    // The reload shows the new avatar, and code 16 tells other
                                    // MessageManager listeners about the change.
                                    getAccountInformation();//获取头像
                                    MessageManager.getInstance().sendMessage(16,new Object());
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
