/*
 * Shows a full-screen, centre-cropped welcome image built in code without a layout. After 2000 ms
 * it opens MainActivity and finishes itself, so Back does not return to the splash.
 */
package com.evmelin.wclm1041.UI.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import com.evmelin.wclm1041.MainActivity;
import com.evmelin.wclm1041.R;

/** 启动页：显示欢迎图片 2 秒后进入主界面 */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView image = new ImageView(this);
        image.setImageResource(R.drawable.bg_welcome);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        setContentView(image);

        // A Handler created here binds to the main looper, so the Runnable runs on the UI thread.
        // Nothing cancels it, so it fires after the delay even if the user has left.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(SplashActivity.this, MainActivity.class));
                finish();
            }
        }, 2000);
    }
}
