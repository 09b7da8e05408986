/*
 * Registers an account from a phone number, a password typed twice and an SMS verification code.
 * The code button posts the phone to a code endpoint through AbHttpUtil and, on success, starts a
 * background countdown that relabels the button through mhandler on the main thread. The register
 * button validates the form, and request_register then posts the fields with Volley. onClick sets
 * mPhone, mPassword and mcode before the request reads them. On Ret "0" the credentials are saved
 * to preferences, MainActivity starts, and this screen and any live LoginActivity are finished;
 * other codes show a toast.
 */
package com.evmelin.wclm1041.UI.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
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
import com.evmelin.wclm1041.MainActivity;
import com.evmelin.wclm1041.R;
import com.evmelin.wclm1041.request.Urls;
import com.evmelin.wclm1041.tools.Common;
import com.evmelin.wclm1041.tools.Log;
import com.evmelin.wclm1041.tools.ParseXML;
import com.evmelin.wclm1041.tools.Preferences;

import java.net.URLEncoder;

public class RegisterActivity extends Activity implements View.OnClickListener {

    private String mPhone;
    private String mPassword;
    private Button mbtnRegister;
    private Button mverificationcode;
    private ProgressDialog mProgressDialog;
    /**
     * Stays null until initmdata runs for the first code request.
     */
    private AbHttpUtil mAbHttpUtil = null;

    private EditText metPhone;
    private EditText metPassword;
    private EditText metVerificationcode;
    /**
     * The verification code typed by the user, captured in onClick just before request_register
     * builds its URL.
     */
    private String mcode;
    private EditText metSurepwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        initView();
    }

    private void initView() {
        metPhone = (EditText) findViewById(R.id.et_register_phone);
        metPassword = (EditText) findViewById(R.id.et_register_pwd);
        // This field holds the confirmation password, which must equal the one in et_register_pwd.
        metSurepwd = (EditText) findViewById(R.id.et_register_account);
        mbtnRegister = (Button) findViewById(R.id.bt_register);
        mbtnRegister.setOnClickListener(this);
        mverificationcode=(Button)findViewById(R.id.bt_verificationcode);
        mverificationcode.setOnClickListener(this);
        metVerificationcode=(EditText)findViewById(R.id.ed_verificationcode);

        ((TextView) findViewById(R.id.tv_title)).setText("注册");
        ((ImageView) findViewById(R.id.iv_title_left)).setImageResource(R.drawable.ic_back);
        findViewById(R.id.iv_title_left).setOnClickListener(this);
    }

    private void request_register() {
        mProgressDialog = ProgressDialog.show(this, "提示",
                "系统正在处理，请稍后…", false, false);
        final RequestQueue requestQueue = Volley.newRequestQueue(this);
        // Initialized here so the variable is definitely assigned after the try block even when
        // encoding throws.
        String url = "";
        try {
            // Each value is UTF-8 percent-encoded with URLEncoder, which turns a space into '+'.
            // The acct value is a fixed string encoded the same way.
            url = Common.submitFreeRegisterPath()
                    + "regnum=" + URLEncoder.encode(mPhone, "utf-8")
                    + "&regpwd=" + URLEncoder.encode(mPassword, "utf-8")
                    + "&verify=" + URLEncoder.encode(mcode, "utf-8")
                    + "&acct=" + URLEncoder.encode("秒拨", "utf-8");
        } catch (Exception e) {
        }

        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                requestQueue.stop();
                Log.i("RegisterActivity", s, true);
                // A null or empty body skips every outcome and only closes the dialog.
                if (s != null && s.length() > 0) {
                    String code = ParseXML.parseResponseXML(s, "Ret");
                    // Ret "0" is success, "4" shows the expired-code toast, and any other value is
                    // reported as an already registered account.
                    if (code.equals("0")) {
                        // 注册成功
                        Preferences p = new Preferences(RegisterActivity.this);
                        p.setPreferenceStringValue("my_phone", mPhone);
                        p.setPreferenceStringValue("my_password", mPassword);
                        Intent intent = new Intent(RegisterActivity.this, MainActivity.class);
                        RegisterActivity.this.startActivity(intent);
                        RegisterActivity.this.finish();
                        // Finishing the LoginActivity held by getInstance, when there is one,
                        // closes it together with this screen.
                        if (LoginActivity.getInstance() != null) {

                            LoginActivity.getInstance().finish();
                        }
                    } else if (code.equals("4")){
                        Toast.makeText(RegisterActivity.this, "验证码已过期", Toast.LENGTH_LONG).show();
                    }else {
                        Toast.makeText(RegisterActivity.this, "账号已注册", Toast.LENGTH_LONG).show();

                    }
                }
                mProgressDialog.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                requestQueue.stop();
                Log.i("RegisterActivity", "错误 = " + volleyError.getLocalizedMessage(), true);
                Toast.makeText(RegisterActivity.this, "请求失败", Toast.LENGTH_SHORT).show();
                mProgressDialog.dismiss();
            }
        });
        requestQueue.add(request);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_title_left:
                finish();
                break;
            case R.id.bt_verificationcode:
                mPhone = metPhone.getText().toString().trim();
                // Only the length is checked: a 10-character entry is rejected, and any trimmed
                // entry of 11 or more characters passes.
                if (mPhone.length() < 11) {
                    Toast.makeText(this, "请输入手机号码", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The countdown does not start here; initmdata starts it only after the code
                // request succeeds.
                initmdata();
                break;
            case R.id.bt_register:
                mPhone = metPhone.getText().toString().trim();
                mPassword = metPassword.getText().toString().trim();
                mcode = metVerificationcode.getText().toString().trim();
                // Checks run in this order: phone length, confirmation non-empty, code non-empty,
                // confirmation equal to password. The first failing check decides the toast. The
                // password itself is never tested for emptiness, but an empty password with a
                // non-empty confirmation fails the equality check.
                if(mPhone.length() < 11) {
                        Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
                        return;
                }
                 if(metSurepwd.getText().toString().trim().length()==0){
                        Toast.makeText(this, "请输入正确的密码", Toast.LENGTH_SHORT).show();
                        return;
                }
                if(mcode.length()==0){
                    Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
                    return;
                }
                if(!metSurepwd.getText().toString().trim().equals(mPassword)){
                    Toast.makeText(this, "两次密码不一样", Toast.LENGTH_SHORT).show();
                    return;
                }


                request_register();
                break;
        }
    }
    private void initmdata() {
        mAbHttpUtil = AbHttpUtil.getInstance(this);
        // Sets the timeout for the code request to 10000 ms.
        mAbHttpUtil.setTimeout(10000);
        // The phone is appended unencoded to the Urls.mVerificationcode base.
        mAbHttpUtil.post(Urls.mVerificationcode+mPhone, new AbStringHttpResponseListener() {

            // 获取数据成功会调用这里
            @Override
            public void onSuccess(int statusCode, String content) {
                inievent();
                Toast.makeText(RegisterActivity.this, "验证码已发送", Toast.LENGTH_SHORT).show();
            }

            // 开始执行前
            @Override
            public void onStart() {

            }
            @Override
            public void onFailure(int statusCode, String content,
                                  Throwable error) {
                // The toast shows whatever content string the library passes to onFailure.
                Toast.makeText(RegisterActivity.this, content, Toast.LENGTH_SHORT).show();

            }

            // 完成后调用，失败，成功
            @Override
            public void onFinish() {

            }

        });
    }
    /**
     * Counts down on a new thread from 60 to 0 and sends one message per second. That makes 61
     * messages, the last one carrying 0, so the button stays locked for about 60 seconds. Each
     * successful code request starts another such thread.
     */
    private void  inievent(){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    int i=60;
                    while (i>=0){
                        // Message.obtain takes a message from the pool; what=1 marks a countdown
                        // tick and arg1 carries the seconds left.
                        Message message=Message.obtain();
                        message.what=1;
                        message.arg1=i;
                        mhandler.sendMessage(message);
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        i--;
                    }
                }
            }).start();
    }
    /**
     * The handler is created on the activity's main thread, so handleMessage runs there and may
     * change the button, which the worker thread does not touch directly.
     */
    Handler mhandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    int num=msg.arg1;
                    // Zero re-enables the button with its retry label. Any other count, for
                    // example 45, shows that number followed by the waiting text and keeps the
                    // button unclickable.
                    if(num==0){
                        mverificationcode.setText("重新获取");
                        mverificationcode.setClickable(true);
                    }else {
                        mverificationcode.setText(msg.arg1 + "秒后重新获取");
                        mverificationcode.setClickable(false);
                    }
                    break;

                default:
                    break;
            }
        };
    };
}
