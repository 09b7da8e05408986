/*
 * Shows the web page named by the launching intent's "url" extra, with its "title" extra as the
 * header. The WebView has JavaScript, DOM storage, zoom and geolocation enabled. It loads only if
 * HttpWifi reports a network; otherwise a GIF placeholder and a toast appear. The title-bar back
 * icon and the device back key step back through WebView history, and the right-hand text finishes
 * the activity. MyWebViewClient shows the progress dialog when a link navigates, and
 * MyWebChromeClient hides it at 100% progress.
 */
package com.evmelin.wclm1041.UI.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evmelin.wclm1041.R;
import com.evmelin.wclm1041.utils.CustomProgressDialog;
import com.evmelin.wclm1041.utils.HttpWifi;

import pl.droidsonroids.gif.GifImageView;

/**
 * 打开连接页面
 */
public class OpenUrlActivity extends Activity {

    private WebView myWebView;

    private String mUrl;
    private String mTitle;

    private TextView mbackhome;
    private TextView mtvTitle;
    private ImageView mClose;
    private ImageView mBack;
    private TextView mtvShare;

    private CustomProgressDialog mProgress;

    private GifImageView mimage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        Intent intent = getIntent();
        if (intent == null) {
            finish();
        } else {
            mUrl = intent.getStringExtra("url");
            mTitle = intent.getStringExtra("title");
        }

        myWebView = (WebView) findViewById(R.id.webView1);

        mbackhome = (TextView) findViewById(R.id.tv_title_right);
        mbackhome.setVisibility(View.VISIBLE);
        mbackhome.setText("关闭");
        mbackhome.setTextColor(0xff04c002);
        mbackhome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mBack = (ImageView) findViewById(R.id.iv_title_left);
        mBack.setImageResource(R.drawable.ic_back);

        mtvTitle = (TextView) findViewById(R.id.tv_title);

        mimage = (GifImageView) findViewById(R.id.ivtosnapu);

        mProgress = CustomProgressDialog.createDialog(OpenUrlActivity.this);
        // Cancelable, so the user can dismiss the dialog with back while a page is loading.
        mProgress.setCancelable(true);

        mtvTitle.setText(mTitle);

        myWebView.setWebViewClient(new MyWebViewClient());
        myWebView.setWebChromeClient(new MyWebChromeClient());
        myWebView.getSettings().setSupportZoom(true);
        myWebView.getSettings().setBuiltInZoomControls(true);
        myWebView.getSettings().setDomStorageEnabled(true);
        myWebView.getSettings().setJavaScriptEnabled(true);

        myWebView.getSettings().setDatabaseEnabled(true);  //地理位置
        // Geolocation permission data is kept in the app-private "database" directory.
        String dir = this.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
        myWebView.getSettings().setGeolocationEnabled(true);
        myWebView.getSettings().setGeolocationDatabasePath(dir);

        if (HttpWifi.isNetworkAvailable(this)) {
            myWebView.loadUrl(mUrl);
        } else {
            mimage.setVisibility(View.VISIBLE);
            Toast.makeText(this, "请检查网络", Toast.LENGTH_LONG).show();
        }

        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // goBack does nothing when there is no history, whereas the back key falls through
                // to closing the activity.
                myWebView.goBack();
            }
        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key steps through web history first; only when there is no history does the
        // default handling close the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && myWebView.canGoBack()) {
            myWebView.goBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }


    private String getCp_id;

    private String cp_url;

    private class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            mProgress.setMessage("正在加载中，请稍后...");
            mProgress.show();

            return false;
        }
    }

    private class MyWebChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);

            // Dismissed only at 100, so the dialog stays up through partial progress.
            if (newProgress == 100) {
                mProgress.dismiss();
            }
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {

            // Grants geolocation to every requesting origin without asking; retain is false, so
            // the grant is not remembered.
            callback.invoke(origin, true, false);

            super.onGeolocationPermissionsShowPrompt(origin, callback);
        }

    }

    private String TAG = "OpenUrlActivity";

}
