/*
 * Requests a password-reset verification code for the typed phone number and reports the outcome
 * in toasts. The activity handles clicks for both the back arrow and the submit button. Submit
 * checks the input length, then posts to Urls.mForgotcode with the number appended to the URL. It
 * reads the Ret element of the XML reply.
 */
package com.evmelin.wclm1041.UI.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.evmelin.wclm1041.R;
import com.evmelin.wclm1041.request.Urls;
import com.evmelin.wclm1041.tools.ParseXML;

/** 找回密码：向服务器为手机号申请找回密码的验证码 */
public class ForgotPasswordActivity extends Activity implements View.OnClickListener {
    private EditText metPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        metPhone = (EditText) findViewById(R.id.et_forgot_phone);
        findViewById(R.id.iv_title_left).setOnClickListener(this);
        findViewById(R.id.bt_forgot).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_title_left:
                finish();
                break;
            case R.id.bt_forgot:
                String phone = metPhone.getText().toString().trim();
                // Only the length is checked: any trimmed input of 11 or more characters is sent,
                // letters included, while a 10-digit entry stops here.
                if (phone.length() < 11) {
                    Toast.makeText(this, "请输入手机号码", Toast.LENGTH_SHORT).show();
                    return;
                }
                AbHttpUtil abHttpUtil = AbHttpUtil.getInstance(this);
                abHttpUtil.setTimeout(10000);
                abHttpUtil.post(Urls.mForgotcode + phone, new AbStringHttpResponseListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onFinish() {
                    }

                    @Override
                    public void onSuccess(int statusCode, String content) {
                        // Ret "0" means the code was sent. Any other value, including a missing
                        // element, is reported as the number not being registered.
                        if ("0".equals(ParseXML.parseResponseXML(content, "Ret"))) {
                            Toast.makeText(ForgotPasswordActivity.this, "验证码已发送", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(ForgotPasswordActivity.this, "此用户未注册", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String content, Throwable error) {
                        // The toast shows the failure content exactly as the HTTP library delivers
                        // it.
                        Toast.makeText(ForgotPasswordActivity.this, content, Toast.LENGTH_SHORT).show();
                    }
                });
                break;
        }
    }
}
