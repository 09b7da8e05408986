/*
 * Shows two checkboxes for dial settings, each starting from a stored boolean and writing the new
 * value back on every toggle. The activity is the listener for both boxes, and onCheckedChanged
 * tells them apart by view id. The auto-answer box also copies its value into
 * Common.mIsAutoAnswer.
 */
package com.evmelin.wclm1041.UI.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.evmelin.wclm1041.R;
import com.evmelin.wclm1041.tools.Common;
import com.evmelin.wclm1041.tools.Preferences;

/** Dial settings: auto answer and waiting ring, kept in Preferences. */
public class DialSetActivity extends Activity implements CompoundButton.OnCheckedChangeListener {

    private Preferences mPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dial_set);
        mPreferences = new Preferences(this);
        ((TextView) findViewById(R.id.tv_title)).setText("拨号设置");
        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        CheckBox autoRing = (CheckBox) findViewById(R.id.cb_auto_ring);
        // setChecked runs before the listener is attached, so restoring the stored value does not
        // write it back.
        autoRing.setChecked(mPreferences.getPreferenceBooleanValue("auto_ring"));
        autoRing.setOnCheckedChangeListener(this);
        CheckBox waitRing = (CheckBox) findViewById(R.id.cb_wait_ring);
        waitRing.setChecked(mPreferences.getPreferenceBooleanValue("call_wait_ring"));
        waitRing.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.getId() == R.id.cb_auto_ring) {
            mPreferences.setPreferenceBooleanValue("auto_ring", isChecked);
            Common.mIsAutoAnswer = isChecked;
        } else {
            mPreferences.setPreferenceBooleanValue("call_wait_ring", isChecked);
        }
    }
}
