/*
 * Shows a scrollable text fetched from the server, with the title from the intent both labelling
 * the screen and choosing which text to ask for. onCreate sends one Volley POST whose body is a
 * small XML document holding the type, Common.mInfoId and Common.myPhone. The reply is parsed as
 * JSON, and the content of the first element of its data array becomes the text.
 */
package com.evmelin.wclm1041.UI.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.evmelin.wclm1041.R;
import com.evmelin.wclm1041.tools.Common;

import org.json.JSONObject;

/** One explanation (充值说明, 资费说明 or 帮助中心) with its text from the server. */
public class ExplainDetailActivity extends Activity {

    private TextView mTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_explain_detail);
        String title = getIntent().getStringExtra("title");
        ((TextView) findViewById(R.id.tv_title)).setText(title);
        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTextView = (TextView) findViewById(R.id.tv_content);
        mTextView.setMovementMethod(new ScrollingMovementMethod());

        // Example: title 充值说明 gives chongzi, 资费说明 gives zifei, and any other title, null included,
        // gives help; equals is called on the literal, so a null title does not throw.
        final String type = "充值说明".equals(title) ? "chongzi" : "资费说明".equals(title) ? "zifei" : "help";
        StringRequest request = new StringRequest(Request.Method.POST, Common.submitQueryTextPath(), new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // Only status "1" fills the text. Any other status, a parse error or a missing
                    // field leaves the view as inflated, because the exception is swallowed.
                    if (jsonObject.getString("status").equals("1")) {
                        mTextView.setText(jsonObject.getJSONArray("data").getJSONObject(0).getString("content"));
                    }
                } catch (Exception e) {
                }
            }
        }, null) {
            @Override
            public byte[] getBody() {
                // Volley calls getBody when it sends the request, so Common.mInfoId and
                // Common.myPhone are read at that moment, not when onCreate ran.
                String s = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
                        "<data>" +
                        "<type>" + type + "</type>" +
                        "<uid>" + Common.mInfoId + "</uid>" +
                        "<phone>" + Common.myPhone + "</phone>" +
                        "</data>";
                // getBytes with a charset name throws a checked exception, so the platform default
                // charset is the fallback.
                try {
                    return s.getBytes("utf-8");
                } catch (Exception e) {
                    return s.getBytes();
                }
            }
        };
        Volley.newRequestQueue(this).add(request);
    }
}
