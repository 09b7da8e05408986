/*
 * Offers call choices for the number held in Common. The first button opens CallingActivity, the
 * second places a direct system call to Common.mCallPhone, and cancel, or any touch that reaches
 * the activity, closes the screen. The label shows Common.mCallName when it is non-empty and the
 * phone number otherwise.
 */
package com.evmelin.wclm1041.UI.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evmelin.wclm1041.R;
import com.evmelin.wclm1041.tools.Common;

public class SelectCallActivity extends Activity implements View.OnClickListener {

    private Button mbtCallFree;
    private Button mbtCallNor;
    private TextView mtvDisplayName;
    private Button mbtnCancel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_select);

        mbtCallFree = (Button) findViewById(R.id.bt_call_1);
        mbtCallNor = (Button) findViewById(R.id.bt_call_2);
        mbtnCancel= (Button) findViewById(R.id.bt_cancel);
        mbtnCancel.setOnClickListener(this);
        mbtCallFree.setOnClickListener(this);
        mbtCallNor.setOnClickListener(this);

        // 号码
        mtvDisplayName = (TextView) findViewById(R.id.tv_diaplay_name);

        if (Common.mCallName != null && Common.mCallName.length() > 0) {
            mtvDisplayName.setText(Common.mCallName);
        } else {
            mtvDisplayName.setText(Common.mCallPhone);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch that no child view consumes ends the screen, so tapping outside the buttons
        // acts like cancel.
        finish();
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_call_1:
                // No extras are passed.
                Intent intent=new Intent(this, CallingActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.fling_in_right2left, R.anim.fling_out_left2right);
                finish();
                break;
            case R.id.bt_call_2:
                // The tel: URI is built from the raw Common.mCallPhone string. ACTION_CALL dials
                // at once and requires the CALL_PHONE permission. Every branch finishes, so
                // choosing any option closes this chooser.
                Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + Common.mCallPhone));
                startActivity(callIntent);
                finish();
                break;
            case R.id.bt_cancel:
                finish();
                break;
        }
    }
}
