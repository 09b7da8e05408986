/*
 * Logs a user in by phone number and password against a remote service; on success it stores the
 * credentials in Preferences and opens MainActivity. onClick validates the input, then
 * request_login builds a POST URL with URL-encoded parameters and queues it on a fresh Volley
 * queue. The "Ret" value in the XML reply picks the outcome: 0 success, 1 unregistered, 2 wrong
 * password, anything else unknown. A static mInstance exposes the live activity and is cleared in
 * onDestroy. http_qingma is a separate request that saves client account fields from a JSON reply
 * into Preferences.
 */
package com.evmelin.wclm1041.UI.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
import com.google.gson.Gson;
import com.evmelin.wclm1041.MainActivity;
import com.evmelin.wclm1041.R;
import com.evmelin.wclm1041.mode.Qinglivebeen;
import com.evmelin.wclm1041.request.Urls;
import com.evmelin.wclm1041.tools.Common;
import com.evmelin.wclm1041.tools.ParseXML;
import com.evmelin.wclm1041.tools.Preferences;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class LoginActivity extends Activity implements View.OnClickListener {

    private Button mbtnLogin;
    private TextView mforgotpass;
    private EditText metPhone;
    private EditText metPassword;
    private String mPhone;
    private String mPassword;
    private ProgressDialog mProgressDialog;

    /**
     * Set in onCreate; getInstance returns null once this activity has been destroyed.
     */
    private static LoginActivity mInstance;

    private AbHttpUtil mAbHttpUtil;
    private String mclientNumber;
    private String mclientPwd;
    private String mmobile;
    private String mmsg;
    private List<Qinglivebeen> mdata = new ArrayList<Qinglivebeen>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        mInstance = this;

        initView();
    }

    public static LoginActivity getInstance() {
        return mInstance;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared only if it still points at this instance, so a newer LoginActivity created
        // before this one is destroyed keeps its reference.
        if (mInstance == this) {
            mInstance = null;
        }
    }

    private void initView() {

        metPhone = (EditText) findViewById(R.id.et_login_phone);
        metPassword = (EditText) findViewById(R.id.et_login_pwd);

        mbtnLogin = (Button) findViewById(R.id.bt_login);
        mbtnLogin.setOnClickListener(this);

        findViewById(R.id.tv_register).setOnClickListener(this);
        mforgotpass = (TextView) findViewById(R.id.tv_forgotpass);
        mforgotpass.setOnClickListener(this);

    }

    /**
     * Posts to Urls.qinglive with mPhone appended, so mPhone must be set before calling. On
     * success it parses the JSON into Qinglivebeen and copies the client number, password, mobile
     * and status into Preferences. Failure, start and finish callbacks do nothing.
     */
    private void http_qingma() {
        mAbHttpUtil = AbHttpUtil.getInstance(this);

        //设置超时时间
        mAbHttpUtil.setTimeout(10000);
        mAbHttpUtil.post(Urls.qinglive + mPhone, new AbStringHttpResponseListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onSuccess(int i, String s) {
                Qinglivebeen bean = new Gson().fromJson(s, Qinglivebeen.class);
                mclientNumber = bean.getData().getClientNumber();
                mclientPwd = bean.getData().getClientPwd();
                mmobile = bean.getData().getMobile();
                mmsg = bean.getData().getStatus();

                Log.e("////////////////", mmobile + mclientNumber);
                Log.e("////////////////", ""+mPhone);

                Preferences preferences = new Preferences(LoginActivity.this);
                // Keys are stored exactly as spelled here, e.g. "clent_pwd" and "moble"; any code
                // reading them must use the same strings.
                preferences.setPreferenceStringValue("client_number",mclientNumber);
                preferences.setPreferenceStringValue("clent_pwd",mclientPwd);
                preferences.setPreferenceStringValue("moble",mmobile);
                preferences.setPreferenceStringValue("status",mmsg);
            }

            @Override
            public void onFailure(int i, String s, Throwable throwable) {
            }
        });

    }

    private void request_login() {
        // Not cancelable, so the dialog stays up until the response or error listener dismisses
        // it.
        mProgressDialog = ProgressDialog.show(this, "提示", "系统正在处理，请稍后…", false, false);

        // A new queue is made per request, and both listeners stop it once the reply or error
        // arrives.
        final RequestQueue requestQueue = Volley.newRequestQueue(this);

        String url = null;
        try {
            // Each value is URL-encoded as UTF-8, e.g. password "a b" becomes "a+b". Java always
            // supports UTF-8, so the catch is not expected to run.
            url = Common.submitLoginPath() + "regnum=" + URLEncoder.encode(mPhone, "utf-8") + "&regpwd="
                    + URLEncoder.encode(mPassword, "utf-8") + "&acct=" + URLEncoder.encode("秒拨", "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String data) {
                        requestQueue.stop();
                        com.evmelin.wclm1041.tools.Log.i("LoginActivity", data, true);
                        if (data != null && data.length() > 0) {
                            // Extracts the text of the "Ret" element from the XML reply; its value
                            // selects the branch below.
                            String result = ParseXML.parseResponseXML(data, "Ret");
                            if (result.equals("0")) {
                                // Saves the entered phone and password under "my_phone" and
                                // "my_password" before opening MainActivity. finish then removes
                                // the login screen from the back stack.
                                Preferences preferences = new Preferences(LoginActivity.this);
                                preferences.setPreferenceStringValue("my_phone", mPhone);
                                preferences.setPreferenceStringValue("my_password", mPassword);
                                Intent it = new Intent(LoginActivity.this, MainActivity.class);
                                startActivity(it);
                                finish();
                            } else if (result.equals("1")) {
                                Toast.makeText(LoginActivity.this, "此用户未注册", Toast.LENGTH_LONG).show();
                            } else if (result.equals("2")) {
                                Toast.makeText(LoginActivity.this, "密码错误", Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(LoginActivity.this, "未知错误", Toast.LENGTH_LONG).show();
                            }
                        }
                        // Runs for every response, including empty ones that show no message.
                        mProgressDialog.dismiss();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                requestQueue.stop();
                com.evmelin.wclm1041.tools.Log.i("LoginActivity", "错误 = " + error.getLocalizedMessage(), true);
                Toast.makeText(LoginActivity.this, "请求失败", Toast.LENGTH_SHORT).show();
                mProgressDialog.dismiss();
            }
        });

        requestQueue.add(request);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_register:
                Intent it = new Intent(this, RegisterActivity.class);
                startActivity(it);
                break;
            case R.id.tv_forgotpass:
                Intent intents = new Intent(this, ForgotPasswordActivity.class);
                startActivity(intents);
                break;
            case R.id.bt_login:
                mPhone = metPhone.getText().toString().trim();
                mPassword = metPassword.getText().toString().trim();
                // Only length is checked: "1380000000" (10 characters) is rejected, and any string
                // of 11 or more characters passes without a digit check.
                if (mPhone.length() < 11) {
                    Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
                } else if (mPassword.length() == 0) {
                    Toast.makeText(this, "请输入正确的密码", Toast.LENGTH_SHORT).show();
                }else {
                    request_login();
                }
                break;
            default:
                break;
        }
    }
}
