/*
 * Shows the system-notice page. On creation it posts an XML query built from Common's user id and
 * phone, and fills a scrolling text view with the first notice returned as JSON. A non-cancelable
 * progress dialog covers the request and closes on success or error. Three rows open
 * ExplainDetailActivity, each with a different title extra, and the back icon finishes the screen.
 */
package com.evmelin.wclm1041.UI.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.evmelin.wclm1041.R;
import com.evmelin.wclm1041.tools.Common;
import com.evmelin.wclm1041.tools.Log;

import org.json.JSONObject;

public class SystemActivity extends Activity implements View.OnClickListener {

    private ProgressDialog mProgressDialog;
    private TextView mTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_explain);
        initView();
        request();
    }

    private void initView() {
        ((TextView)findViewById(R.id.tv_title)).setText("系统通知");
        ((ImageView)findViewById(R.id.iv_title_left)).setImageResource(R.drawable.ic_back);
        findViewById(R.id.iv_title_left).setOnClickListener(this);
        findViewById(R.id.rlyt_chongzi).setOnClickListener(this);
        findViewById(R.id.rlyt_zifei).setOnClickListener(this);
        findViewById(R.id.rlyt_help).setOnClickListener(this);
        mTextView = (TextView) findViewById(R.id.tv_content);
        // ScrollingMovementMethod lets long notice text scroll inside the TextView itself.
        mTextView.setMovementMethod(new ScrollingMovementMethod());
    }

    private void request() {
        mProgressDialog = ProgressDialog.show(this, "提示",
                "系统正在处理，请稍后…", false, false);
        final RequestQueue requestQueue = Volley.newRequestQueue(this);
        String url = Common.submitQueryTextPath();

        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                requestQueue.stop();
                Log.i("SystemActivity", s, true);
                if (s != null && s.length() > 0) {
                    // Text is set only when status is "1"; the content of the first element of the
                    // data array is then used, so {"status":"1","data":[{"content":"x"}]} shows
                    // "x". A parse error, a missing key or an empty array is caught here and
                    // leaves the text unchanged.
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        if (jsonObject.getString("status").equals("1")) {
                            JSONObject object1 = jsonObject.getJSONArray("data").getJSONObject(0);
                            mTextView.setText(object1.getString("content"));
                        }
                    } catch (Exception e) {
                    }
                }
                mProgressDialog.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // An error only closes the dialog; no message is shown and the text keeps whatever
                // it had.
                requestQueue.stop();
                mProgressDialog.dismiss();
            }
        }) {
            @Override
            public byte[] getBody() {
                String s = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
                        "<data>" +
                        "<type>systeminfo</type>" +
                        "<uid>" + Common.mInfoId + "</uid>" +
                        "<phone>" + Common.myPhone + "</phone>" +
                        "</data>";
                byte[] ret;
                try {
                    // UTF-8 matches the encoding named in the XML declaration. The
                    // platform-default fallback runs only if that charset name is rejected.
                    ret = s.getBytes("utf-8");
                } catch (Exception e) {
                    ret = s.getBytes();
                }
                return ret;
            }
        };
        requestQueue.add(request);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlyt_chongzi:
                // All three rows open the same ExplainDetailActivity; only the title extra
                // differs.
                Intent intent=new Intent(this, ExplainDetailActivity.class);
                intent.putExtra("title","充值说明");
                startActivity(intent);
                break;
            case R.id.rlyt_zifei:
                Intent intent1=new Intent(this, ExplainDetailActivity.class);
                intent1.putExtra("title","资费说明");
                startActivity(intent1);
                break;
            case R.id.rlyt_help:
                Intent intent2=new Intent(this, ExplainDetailActivity.class);
                intent2.putExtra("title","帮助中心");
                startActivity(intent2);
                break;
            case R.id.iv_title_left:
                finish();
                break;
        }
    }

}
