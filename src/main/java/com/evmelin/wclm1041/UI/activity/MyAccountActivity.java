/*
 * Shows the signed-in user's phone number, account balance and validity date. onCreate fills in
 * the phone from Common.myPhone and immediately requests the balance over Volley, sending the
 * phone and an MD5 of Common.myPassword. The plain-text reply is split apart to fill the balance
 * and validity views. Common.myPhone and Common.myPassword must already be set when this screen
 * opens.
 */
package com.evmelin.wclm1041.UI.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.evmelin.wclm1041.R;
import com.evmelin.wclm1041.tools.Common;
import com.evmelin.wclm1041.tools.Log;
import com.evmelin.wclm1041.tools.Utils;

/**
 * 我的账户页面
 */
public class MyAccountActivity extends Activity implements View.OnClickListener {

    private TextView mtvPhone;
    private TextView mtvBalance;
    private TextView mtvValidday;

    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);
        initView();

        // Runs after initView, because the response listener writes into mtvBalance and
        // mtvValidday.
        request_balance();
    }

    private void initView() {
        ((TextView) findViewById(R.id.tv_title)).setText("我的余额");
        ((ImageView) findViewById(R.id.iv_title_left)).setImageResource(R.drawable.ic_back);
        findViewById(R.id.iv_title_left).setOnClickListener(this);

        mtvPhone = (TextView) findViewById(R.id.tv_phone);
        mtvPhone.setText(Common.myPhone);
        mtvBalance = (TextView) findViewById(R.id.tv_blance);
        mtvValidday = (TextView) findViewById(R.id.tv_validay);
    }

    private void request_balance() {
        mProgressDialog = ProgressDialog.show(this, "提示", "系统正在处理，请稍后…", false, false);

        final RequestQueue requestQueue = Volley.newRequestQueue(this);

        // The phone and hash are appended as-is, without URL encoding.
        String url = Common.submitQueryBalancePath() + "action=wap_getbalance&acctname=" + Common.myPhone + "&password=" + Utils.getMD5(Common.myPassword);

        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String data) {
                        requestQueue.stop();
                        Log.i("MyAccountActivity", data, true);
                        if (data != null && data.length() > 0) {
                            // Only replies containing both the balance label and the validity
                            // label are parsed; any other reply shows a failure toast.
                            if (data.contains("账户余额") && data.contains("有效期至")) {
                                try {
                                    // Expects something like "...账户余额:12.50<br/>有效期至:X". The first
                                    // part, from its last balance label onward, is split on ASCII
                                    // ':' and piece 1 gives "12.50". The second part is split the
                                    // same way and piece 1 gives "X". A full-width colon or a
                                    // missing part throws, and the catch leaves both views
                                    // unchanged.
                                    String[] balance_valid = data.split("<br/>");
                                    // 捕获简单异常
                                    String[] blanaceday = balance_valid[0].substring(balance_valid[0].lastIndexOf("账户余额")).split(":");
                                    String[] validday = balance_valid[1].split(":");

                                    mtvBalance.setText(blanaceday[1]);
                                    mtvValidday.setText(validday[1]);
                                } catch (Exception e) {
                                }
                            } else {
                                Toast.makeText(MyAccountActivity.this, "查询失败", Toast.LENGTH_LONG).show();
                            }
                        }
                        // Runs for every response, including empty ones that show nothing.
                        mProgressDialog.dismiss();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                requestQueue.stop();
                Toast.makeText(MyAccountActivity.this, "请求失败", Toast.LENGTH_SHORT).show();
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
            default:
                break;
        }
    }
}
