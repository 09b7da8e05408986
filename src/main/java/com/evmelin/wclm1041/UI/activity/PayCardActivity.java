/*
 * Collects a recharge card number and password, checks that both are non-empty after trimming, and
 * posts them with the user's phone to a recharge endpoint through Volley. onClick stores the
 * trimmed values in mCardno and mCardpwd before request_charge reads them, so these fields carry
 * the input from the click to the request. A progress dialog covers the request and is dismissed
 * in both callbacks. The server's Ret value decides whether SuccessActivity starts with flag
 * "success" or "failure", and a network error only shows a toast.
 */
package com.evmelin.wclm1041.UI.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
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
import com.evmelin.wclm1041.tools.ParseXML;

public class PayCardActivity extends Activity implements View.OnClickListener {

    private EditText metCardpwd;
    private EditText metCardno;
    private String mCardno;
    private String mCardpwd;
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_card);
        initView();
    }

    private void initView() {
        // Each input is the et_clear EditText nested inside its own container, so the lookup takes
        // two steps; the same child id under two different parents gives two distinct fields.
        metCardpwd = (EditText) findViewById(R.id.et_cardpwd).findViewById(R.id.et_clear);
        metCardno = (EditText) findViewById(R.id.et_cardnum).findViewById(R.id.et_clear);
        findViewById(R.id.bt_charge).setOnClickListener(this);
        ((TextView)findViewById(R.id.tv_title)).setText("充值");
        ((ImageView)findViewById(R.id.iv_title_left)).setImageResource(R.drawable.ic_back);
        findViewById(R.id.iv_title_left).setOnClickListener(this);
    }

    private void request_charge() {
        // The last argument makes the dialog non-cancelable, so only the callbacks below close it.
        mProgressDialog = ProgressDialog.show(this, "提示",
                "系统正在处理，请稍后…", false, false);
        // A new queue is created for each request and stopped in whichever callback runs, so no
        // queue outlives its single request.
        final RequestQueue requestQueue = Volley.newRequestQueue(this);
        // All parameters go in the query string even though the method is POST. The card number
        // and password are percent-encoded with Uri.encode, while the phone and the fixed cardtype
        // and money values are appended as they are.
        String url = Common.submitRechargPath()
                + "regnum=" + Common.myPhone
                + "&cardno=" + Uri.encode(mCardno)
                + "&addpwd=" + Uri.encode(mCardpwd)
                + "&cardtype=3"
                + "&money=5";

        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                requestQueue.stop();
                Log.i("PayCardActivity", s, true);
                // A null or empty body starts no activity; the dialog is dismissed and the user
                // stays on this screen.
                if (s != null && s.length() > 0) {
                    // Ret "0" leads to flag "success" and every other Ret value leads to
                    // "failure"; SuccessActivity picks its icon and text from that flag.
                    if (ParseXML.parseResponseXML(s, "Ret").equals("0")) {
                        String flag = "success";
                        Intent intent = new Intent(PayCardActivity.this, SuccessActivity.class);
                        intent.putExtra("flag", flag);
                        PayCardActivity.this.startActivity(intent);
                    }else{
                        String flag="failure";
                        Intent intent = new Intent(PayCardActivity.this, SuccessActivity.class);
                        intent.putExtra("flag", flag);
                        PayCardActivity.this.startActivity(intent);

                    }

                }
                mProgressDialog.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                requestQueue.stop();
                Toast.makeText(PayCardActivity.this, "请求失败,请检查网络", Toast.LENGTH_SHORT).show();
                mProgressDialog.dismiss();

            }
        });
        requestQueue.add(request);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_charge:
                // The card number is checked first, so when both fields are empty only the
                // card-number toast appears and nothing is sent.
                mCardno = metCardno.getText().toString().trim();
                if (mCardno.length() == 0) {
                    Toast.makeText(this, "请输入卡号", Toast.LENGTH_SHORT).show();
                    return;
                }
                mCardpwd = metCardpwd.getText().toString().trim();
                if (mCardpwd.length() == 0) {
                    Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
                    return;
                }
                request_charge();
                break;
            case R.id.iv_title_left:
                finish();
                break;
        }

    }

}
