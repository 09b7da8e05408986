/*
 * Places an outgoing call by posting to a web endpoint and shows the waiting screen while it
 * connects. onCreate reloads the user's phone and password into Common, takes the dialed number
 * from a tel: data URI, starts the optional wait-ring service, registers a receiver for the
 * IN_COMING_CALLING_ACTION broadcast, sends the call request, starts the spinner animations and
 * picks an advert image. The screen closes by itself after 20 seconds, when that broadcast
 * arrives, or after a successful cancel. onDestroy stops the ring service, unregisters the
 * receiver and clears the call fields in Common.
 */
package com.evmelin.wclm1041.UI.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.CallLog;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.evmelin.wclm1041.MyApplication;
import com.evmelin.wclm1041.R;
import com.evmelin.wclm1041.request.Urls;
import com.evmelin.wclm1041.service.MediaPlayService;
import com.evmelin.wclm1041.tools.Common;
import com.evmelin.wclm1041.tools.FileUtils;
import com.evmelin.wclm1041.tools.ImageDownLoader;
import com.evmelin.wclm1041.tools.Log;
import com.evmelin.wclm1041.tools.Preferences;
import com.evmelin.wclm1041.tools.Utils;

import org.json.JSONArray;

/**
 * 拨打电话的没接听的界面
 */
public class CallingActivity extends Activity {
    private ImageView mImageViewLoading1, mImageViewLoading2, mImageCall;
    private TextView mtvName, mtvAera, mtvCancel;
    private CallingReceiver mCallingReceiver;
    private Handler mHandler;
    private Preferences mPreferences;
    private FileUtils mFileUtils;
    private AbHttpUtil mAbHttpUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calling3);

        mPreferences = new Preferences(CallingActivity.this);
        Common.myPhone = mPreferences.getPreferenceStringValue("my_phone");
        Common.myPassword = mPreferences.getPreferenceStringValue("my_password");

        mFileUtils = new FileUtils();

        // The ring service is started only when the call_wait_ring preference is on; onDestroy
        // reads the same preference to decide whether to stop it.
        if (mPreferences.getPreferenceBooleanValue("call_wait_ring")) {
            Intent intent0 = new Intent(CallingActivity.this, MediaPlayService.class);
            startService(intent0);
        }

        Intent intent = this.getIntent();
        if (intent != null) {
            String phone = intent.getStringExtra("phone");
            // A "phone" extra is only logged; Common.mCallPhone changes here only when that extra
            // is absent and the intent carries data, so otherwise the number already in Common is
            // used.
            Log.i("CallingActivity", "phone1 = " + phone, true);
            if (phone == null && intent.getData() != null) {
                // For a URI such as tel:12345 the scheme-specific part is 12345; the replace
                // covers any remaining tel: prefix.
                phone = intent.getData().getSchemeSpecificPart();
                if (phone != null) {
                    phone = phone.replace("tel:", "");
                    Common.mCallPhone = phone;
                    Log.i("CallingActivity", "phone2 = " + phone, true);
                }
            }

        }
        // The warning does not stop the flow; the request below still goes out with the null or
        // empty account.
        if (Common.myPhone == null || Common.myPhone.equals("")) {
            Toast.makeText(CallingActivity.this, "请先登陆", Toast.LENGTH_LONG).show();
        }

        initView();

        // 注册广播
        IntentFilter filter = new IntentFilter();
        filter.addAction(MyApplication.IN_COMING_CALLING_ACTION);
        mCallingReceiver = new CallingReceiver();
        // Registered here and unregistered in onDestroy, so each instance pairs the two calls
        // once.
        registerReceiver(mCallingReceiver, filter);

        // request_call reads Common.mCallPhone, so the intent handling above must run first.
        request_call();

        mHandler = new Handler();
        // 20000 ms is 20 seconds, after which the screen closes whatever the request's outcome.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                finish();
            }
        }, 20000);

        startLoadingAnimation();

        displayImage();
    }

    private void displayImage() {

        try {
            // The text file is expected to hold a JSON array of objects, each with an img field; a
            // null read leaves the default image.
            String adTxt = mFileUtils.readTxt(Common.getDialImageDirPath(), Common.mCallWaitTxtFileName);
            if (adTxt != null) {
                Log.i("CallingActivity", "拨打页面广告信息 = " + adTxt, true);
                JSONArray jary = new JSONArray(adTxt);
                // Math.random is below 1, so this gives 0 to 9, folded onto the array size: with 3
                // entries and 0.57, 5 % 3 picks index 2. An empty array throws here and the catch
                // below leaves the image unchanged.
                int index = (int) (10 * Math.random()) % jary.length();
                String imgurl = jary.getJSONObject(index).getString("img");
                Log.i("CallingActivity", "拨打页面广告url = " + imgurl, true);
                ImageDownLoader mImageDownLoader = new ImageDownLoader(CallingActivity.this);
                // Both the returned bitmap and the listener set the background, so the image
                // appears whether downloadImage returns it at once or delivers it later.
                Bitmap mCurrentBitmap = mImageDownLoader.downloadImage(Common.getDialImageDirPath(), imgurl,
                        new ImageDownLoader.onImageLoaderListener() {
                            @SuppressWarnings("deprecation")
                            @Override
                            public void onImageLoader(Bitmap bitmap, String url) {
                                Drawable drawable = new BitmapDrawable(getApplicationContext().getResources(), bitmap);
                                mImageCall.setBackgroundDrawable(drawable);
                            }
                        });

                if (mCurrentBitmap != null) {
                    mImageCall.setBackgroundDrawable(new BitmapDrawable(getApplicationContext().getResources(), mCurrentBitmap));
                }

            }
        } catch (Exception e) {
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops the service only under the same preference that started it in onCreate.
        if (mPreferences.getPreferenceBooleanValue("call_wait_ring")) {
            Intent intent0 = new Intent(CallingActivity.this, MediaPlayService.class);
            stopService(intent0);
        }

        unregisterReceiver(mCallingReceiver);

        // Resets the shared call state so the next call screen starts from an empty name, number
        // and area.
        Common.mShowAutoAnswer = false;
        Common.mCallName = "";
        Common.mCallPhone = "";
        Common.mCallAera = "";
    }

    private void initView() {
        mtvName = (TextView) findViewById(R.id.tv_name);
        mtvAera = (TextView) findViewById(R.id.tv_aera);
        mtvCancel = (TextView) findViewById(R.id.tv_cancel);
        mImageViewLoading1 = (ImageView) findViewById(R.id.iv_loading1);
        mImageViewLoading2 = (ImageView) findViewById(R.id.iv_loading2);
        mImageCall = (ImageView) findViewById(R.id.iv_call_img);
        // Shows the contact name when known, else the raw number.
        if (Common.mCallName != null && Common.mCallName.length() != 0) {
            mtvName.setText(Common.mCallName);
        } else {
            mtvName.setText(Common.mCallPhone);
        }
        if (Common.mCallAera != null) {
            mtvAera.setText(Common.mCallAera);
        }
        Log.i("CallingActivity", "Common.mCallPhone = " + Common.mCallPhone, true);

        mtvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel posts to the hang-up endpoint with the user's phone appended and a
                // 10-second timeout; only a success reply closes the screen, while a failure just
                // shows a toast and keeps waiting.
                mAbHttpUtil = AbHttpUtil.getInstance(CallingActivity.this);
                mAbHttpUtil.setTimeout(10000);
                mAbHttpUtil.post(Urls.mCancelCallBack + Common.myPhone, new AbStringHttpResponseListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onFinish() {
                    }

                    @Override
                    public void onFailure(int statusCode, String content, Throwable error) {
                        Toast.makeText(CallingActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(int statusCode, String content) {
                        Toast.makeText(CallingActivity.this, "已挂断", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                });
            }
        });
    }

    private void startLoadingAnimation() {
        Animation mAnimationLoading1 = AnimationUtils.loadAnimation(this, R.anim.roate_loading_call1);
        Animation mAnimationLoading2 = AnimationUtils.loadAnimation(this, R.anim.roate_loading_call2);
        mImageViewLoading1.startAnimation(mAnimationLoading1);
        mImageViewLoading2.startAnimation(mAnimationLoading2);
    }

    private void request_call() {
        // A new queue is created for this request and stopped in both callbacks, so it serves just
        // this one call.
        final RequestQueue mQueue = Volley.newRequestQueue(this);
        // The account is the stored phone, the destination is URI-encoded, and the password is
        // sent as the MD5 of the stored one.
        String url = Common.mWapUrl + "action=wap_call_submit&" +
                "acctname=" + Common.myPhone +
                "&dest=" + Uri.encode(Common.mCallPhone) +
                "&password=" + Utils.getMD5(Common.myPassword);
        StringRequest mStringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                mQueue.stop();
                Log.i("CallingActivity", "s = " + s, true);
                if (s != null && s.length() > 0) {
                    // Success is detected only by the reply containing the text 呼叫成功; the
                    // mShowAutoAnswer flag set here is cleared again in onDestroy.
                    if (s.contains("呼叫成功")) {
                        Toast.makeText(CallingActivity.this, "呼叫成功，请稍后", Toast.LENGTH_SHORT).show();
                        Common.mShowAutoAnswer = true;
                    } else {
                        Toast.makeText(CallingActivity.this, "呼叫失败，请重试", Toast.LENGTH_SHORT).show();
                    }

                    // The call log entry is written for any non-empty reply, success or not, but
                    // not for an empty reply or a network error.
                    insertCallLog();
                } else {
                    Toast.makeText(CallingActivity.this, "呼叫失败，请重试", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                mQueue.stop();
                Toast.makeText(CallingActivity.this, "请求失败，请检查网络", Toast.LENGTH_SHORT).show();
            }
        });
        mQueue.add(mStringRequest);
    }

    private void insertCallLog() {

        try {
            ContentValues values = new ContentValues();
            // Records an outgoing call of zero duration, marked new and timestamped now; the
            // cached name is added only when one is known.
            values.put(CallLog.Calls.NUMBER, Common.mCallPhone);
            values.put(CallLog.Calls.DATE, System.currentTimeMillis());
            values.put(CallLog.Calls.TYPE, CallLog.Calls.OUTGOING_TYPE);
            values.put(CallLog.Calls.DURATION, 0);
            values.put(CallLog.Calls.NEW, 1);
            values.put(CallLog.Calls.CACHED_NUMBER_TYPE, 0);
            values.put(CallLog.Calls.CACHED_NUMBER_LABEL, "");
            if (Common.mCallName != null && Common.mCallName.length() > 0) {
                values.put(CallLog.Calls.CACHED_NAME, Common.mCallName);
            }
            getContentResolver().insert(CallLog.Calls.CONTENT_URI, values);
        } catch (Exception e) {
            // Any failure of the insert is printed and ignored, so the call screen carries on.
            e.printStackTrace();
        }
    }

    private class CallingReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("CallingActivity", "action = " + intent.getAction(), true);
            // The filter admits only this action, and an incoming call closes the waiting screen.
            if (intent.getAction().equals(MyApplication.IN_COMING_CALLING_ACTION)) {
                finish();
            }
        }
    }
}
