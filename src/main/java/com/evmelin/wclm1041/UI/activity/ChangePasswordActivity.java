/*
 * Lets the user change the account password, which needs a verification code requested from the
 * same screen. The code button posts to the verification endpoint and, on success, starts a
 * 60-second countdown that a worker thread feeds to mhandler, which relabels and locks the button.
 * The submit button validates the four fields, then request_changpwd posts the old password, new
 * password and code; a Ret of 0 in the XML reply stores the new password in both Preferences and
 * Common and closes the screen.
 */
package com.evmelin.wclm1041.UI.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
import com.evmelin.wclm1041.R;
import com.evmelin.wclm1041.request.Urls;
import com.evmelin.wclm1041.tools.Common;
import com.evmelin.wclm1041.tools.Log;
import com.evmelin.wclm1041.tools.ParseXML;
import com.evmelin.wclm1041.tools.Preferences;

public class ChangePasswordActivity extends Activity implements View.OnClickListener {
    private EditText metOldpwd, metNewpwd, metSurepwd, codeeditText;
    private String mOldpwd, mNewpwd, mSurepwd, mcode;
    private ProgressDialog mProgressDialog;
    private AbHttpUtil mAbHttpUtil;
    private Button sendcode;
    /**
     * Created when the activity is constructed on the main thread, so messages from the countdown
     * thread are handled on the UI thread, where sendcode may be changed.
     */
    Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // arg1 is the seconds left: at 0 the button is unlocked with its retry label,
                    // while from 60 down to 1 it shows e.g. 45秒后重新获取 and ignores taps.
                    if (msg.arg1 == 0) {
                        sendcode.setText("重新获取");
                        sendcode.setClickable(true);
                    } else {
                        sendcode.setText(msg.arg1 + "秒后重新获取");

                        sendcode.setClickable(false);
                    }
                    break;
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_passwordset);
        initView();
    }

    private void initView() {
        ((TextView) findViewById(R.id.tv_title)).setText("修改密码");
        ((ImageView) findViewById(R.id.iv_title_left)).setImageResource(R.drawable.ic_back);
        findViewById(R.id.iv_title_left).setOnClickListener(this);

        // Each field is an et_clear EditText inside its own included layout, so the lookup goes
        // through the container id first.
        metOldpwd = (EditText) findViewById(R.id.et_opwd).findViewById(R.id.et_clear);
        metNewpwd = (EditText) findViewById(R.id.et_npwd).findViewById(R.id.et_clear);
        metSurepwd = (EditText) findViewById(R.id.et_spwd).findViewById(R.id.et_clear);
        findViewById(R.id.bt_set).setOnClickListener(this);

        sendcode = (Button) findViewById(R.id.bt_password_verificationcode);
        sendcode.setOnClickListener(this);
        codeeditText = (EditText) findViewById(R.id.ed_password_verificationcode);
    }

    private void request_changpwd() {
        // The dialog cannot be cancelled and is dismissed in both callbacks, blocking input until
        // the server answers.
        mProgressDialog = ProgressDialog.show(this, "提示", "系统正在处理，请稍后…", false, false);
        final RequestQueue mQueue = Volley.newRequestQueue(this);
        // Every value is URI-encoded; the phone comes from Common, so an earlier screen must have
        // loaded it.
        String url = Common.submitChangePasswordPath() + "regnum=" + Uri.encode(Common.myPhone) + "&oldpwd=" + Uri.encode(mOldpwd) + "&newpwd=" + Uri.encode(mNewpwd) + "&verify=" + Uri.encode(mcode);
        StringRequest mStringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                mQueue.stop();
                Log.i("ChangePasswordActivity", s, true);
                if (s != null && s.length() > 0) {
                    String s1 = ParseXML.parseResponseXML(s, "Ret");
                    // Ret 0 means success; any other code keeps the old password stored.
                    if (s1.equals("0")) {
                        Preferences preferences = new Preferences(ChangePasswordActivity.this);
                        // Saving the new password keeps later logins and call requests, which read
                        // my_password or Common.myPassword, in step.
                        preferences.setPreferenceStringValue("my_password", mNewpwd);
                        Common.myPassword = mNewpwd;
                        finish();
                        Toast.makeText(ChangePasswordActivity.this, "修改成功", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(ChangePasswordActivity.this, "修改失败", Toast.LENGTH_LONG).show();
                    }
                }
                // Dismissed after any reply, including an empty one, which shows no toast.
                mProgressDialog.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                mQueue.stop();
                Toast.makeText(ChangePasswordActivity.this, "请求失败", Toast.LENGTH_SHORT).show();
                mProgressDialog.dismiss();
            }
        });
        mQueue.add(mStringRequest);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_title_left:
                finish();
                break;
            case R.id.bt_set:
                mOldpwd = metOldpwd.getText().toString().trim();
                mNewpwd = metNewpwd.getText().toString().trim();
                mSurepwd = metSurepwd.getText().toString().trim();
                mcode = codeeditText.getText().toString().trim();
                // Checks run in order and only the first failing one is reported; an empty new
                // password is caught before the match check, and a mismatch such as abc against
                // abd stops the request.
                if (mOldpwd.length() == 0) {
                    Toast.makeText(this, "原密码不能为空", Toast.LENGTH_SHORT).show();
                } else if (mNewpwd.length() == 0) {
                    Toast.makeText(this, "新密码不能为空", Toast.LENGTH_SHORT).show();
                } else if (!mSurepwd.equals(mNewpwd)) {
                    Toast.makeText(this, "两次密码不一致", Toast.LENGTH_SHORT).show();
                } else if (mcode.length() == 0) {
                    Toast.makeText(this, "验证码不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    request_changpwd();
                }
                break;
            case R.id.bt_password_verificationcode:
                initmdata();
                break;
        }
    }

    private void initmdata() {
        mAbHttpUtil = AbHttpUtil.getInstance(this);
        mAbHttpUtil.setTimeout(10000);
        // The user's phone is appended to the endpoint; the countdown starts only on a success
        // reply, so a failed request leaves the button usable.
        mAbHttpUtil.post(Urls.mVerificationcode + Common.myPhone, new AbStringHttpResponseListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                Toast.makeText(ChangePasswordActivity.this, "请求失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                inievent();
                Toast.makeText(ChangePasswordActivity.this, "验证码已发送", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void inievent() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Counts 60 down to 0, sending 61 messages one second apart, so the button stays
                // locked for about a minute; the last message, 0, re-enables it.
                int i = 60;
                while (i >= 0) {
                    Message message = Message.obtain();
                    message.what = 1;
                    message.arg1 = i;
                    mhandler.sendMessage(message);
                    i--;

                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }
}
