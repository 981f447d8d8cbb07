/*
 * Shows a start screen that either displays an advertisement with a countdown or moves on to
 * MainActivity1 after a fixed wait. Two seconds after creation, a task on the shared daemon Timer
 * requests the advertisement with id 28 and starts a fallback task that ticks once a second. If
 * the reply holds an advertisement and its image finishes loading, mIsPictureLoadSuccess stops the
 * fallback from navigating and a visible countdown takes over, which the user can tap to skip. All
 * tasks share one Timer, and onDestroy cancels them together.
 */
package com.evlebex.dlw.mystore_user.ui.activity;

import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.evlebex.dlw.mystore_user.R;
import com.evlebex.dlw.mystore_user.Util.SimpleDraweeViewUtil;
import com.evlebex.dlw.mystore_user.base.BaseActivity;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StartActivity extends BaseActivity {
    private JSONArray mAdvertiseJsonArray;
    /**
     * task runs once; task1 holds the fallback task and later the countdown, so only the one
     * assigned last can be cancelled through this field.
     */
    private TimerTask task;
    /**
     * Daemon timer shared by every task here; java.util.Timer runs its tasks one at a time on a
     * single background thread.
     */
    private Timer timer = new Timer(true);
    private TimerTask task1;
    /**
     * Written from the image listener and read by the fallback task on the timer thread.
     */
    private boolean mIsPictureLoadSuccess;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);

        initStringCallBack();

        initTimer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each task is cancelled before the timer itself; timer.cancel also discards any task
        // still scheduled on it.
        if (task != null) {
            task.cancel();
        }
        if (task1 != null) {
            task1.cancel();
        }
        if (timer != null) {
            timer.cancel();
        }
        task = null;
        task1 = null;
        timer = null;
    }

    /**
     * 延时2秒后请求广告并开始计时
     */
    private void initTimer() {
        task = new TimerTask() {
            public void run() {
                getAdvertise();
                initFallbackTimer();
            }
        };

        // Runs once after 2000 ms, so the request and the fallback both start from the timer
        // thread, not the UI thread.
        timer.schedule(task, 2000);
    }

    /**
     * 广告图片加载成功后倒计时，结束后进入首页
     */
    private void initCountdownTimer() {
        task1 = new TimerTask() {
            // The first run is immediate, so with i starting at 4 the label reads 3, 2 and 1 at 0,
            // 1 and 2 seconds, and the home screen opens at 3 seconds.
            int i = 4;

            public void run() {
                i--;
                if (i == 0) {
                    startActivity(new Intent(StartActivity.this, MainActivity1.class));
                    StartActivity.this.finish();
                    // Stops further runs of the countdown; the timer itself keeps running until
                    // onDestroy.
                    task1.cancel();
                } else {
                    // The label is a view, so it is updated through runOnUiThread rather than from
                    // the timer thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ((TextView) findViewById(R.id.tv)).setText(i + getString(R.string.mtg));
                        }
                    });
                }
            }
        };

        timer.schedule(task1, 0, 1000);
    }

    /**
     * 广告图片未加载成功时，到时进入首页
     */
    private void initFallbackTimer() {
        // task1 is reassigned by initCountdownTimer once the image loads. From then on, cancelling task1
        // cancels only the countdown.
        task1 = new TimerTask() {
            // Same count as the countdown: i reaches 0 on the fourth run, about 3 seconds after
            // scheduling and so about 5 seconds after onCreate.
            int i = 4;

            public void run() {
                i--;
                // Only the run where i hits 0 can navigate, and only if no image has loaded by
                // then; later runs find i below 0 and do nothing.
                if (i == 0 && !mIsPictureLoadSuccess) {
                    startActivity(new Intent(StartActivity.this, MainActivity1.class));
                    StartActivity.this.finish();
                }
            }
        };

        timer.schedule(task1, 0, 1000);
    }

    /**
     * 请求广告数据
     */
    private void getAdvertise() {
        HashMap<String, String> parmas = new HashMap<String, String>();

        // Sends no parameters, since the type code is part of the address; id 28 routes the reply
        // in onResponse.
        getRequest(parmas, "https://shop.example/api/BusinessAPI/GetAdv?typeCode=1001", mStringCallback, 28);
    }

    /**
     * 初始化回调，根据id处理返回的数据
     */
    private void initStringCallBack() {
        mStringCallback = new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(String response, int id) {
                switch (id) {
                    case 28:
                        try {
                            mAdvertiseJsonArray = new JSONArray(response);

                            // Only the first advertisement is used; an empty array or a first
                            // entry that is not an object leaves the default image in place and
                            // lets the fallback task navigate.
                            if (mAdvertiseJsonArray != null && mAdvertiseJsonArray.length() > 0) {
                                JSONObject jsonObject = mAdvertiseJsonArray.optJSONObject(0);
                                if (jsonObject != null) {
                                    // Swaps the default image for the network image view before
                                    // loading starts.
                                    findViewById(R.id.iv).setVisibility(View.GONE);
                                    findViewById(R.id.iv1).setVisibility(View.VISIBLE);

                                    SimpleDraweeViewUtil.setNetWorkImage((SimpleDraweeView) findViewById(R.id.iv1), "http://shop.example/" + jsonObject.optString("SourceUrl"));

                                    // Only onFinalImageSet adds behaviour; a failed load leaves
                                    // mIsPictureLoadSuccess false, so the fallback task still
                                    // navigates.
                                    ControllerListener controllerListener = new BaseControllerListener() {
                                        @Override
                                        public void onIntermediateImageFailed(String id, Throwable throwable) {
                                            super.onIntermediateImageFailed(id, throwable);
                                        }

                                        @Override
                                        public void onFailure(String id, Throwable throwable) {
                                            super.onFailure(id, throwable);
                                        }

                                        @Override
                                        public void onSubmit(String id, Object callerContext) {
                                            super.onSubmit(id, callerContext);
                                        }

                                        @Override
                                        public void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
                                            super.onFinalImageSet(id, imageInfo, animatable);

                                            // Set before initCountdownTimer starts, so the fallback task
                                            // no longer navigates.
                                            mIsPictureLoadSuccess = true;

                                            findViewById(R.id.tv).setVisibility(View.VISIBLE);
                                            // Tapping the countdown label skips the wait; by then
                                            // task1 refers to the countdown, so that is the task
                                            // cancelled here.
                                            findViewById(R.id.tv).setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    startActivity(new Intent(StartActivity.this, MainActivity1.class));
                                                    StartActivity.this.finish();
                                                    task1.cancel();
                                                    task1 = null;
                                                }
                                            });

                                            initCountdownTimer();
                                        }
                                    };

                                    // This controller carries the listener, so its load of the
                                    // same address is the one whose success starts the countdown.
                                    DraweeController controller = Fresco.newDraweeControllerBuilder()
                                            .setUri("http://shop.example/" + jsonObject.optString("SourceUrl"))
                                            .setControllerListener(controllerListener)
                                            .build();

                                    ((SimpleDraweeView) findViewById(R.id.iv1)).setController(controller);
                                }
                            }
                        } catch (JSONException e) {
                            // A reply that is not a JSON array is only printed, and the fallback
                            // task still navigates.
                            e.printStackTrace();
                        }
                        break;
                }
            }
        };
    }
}
