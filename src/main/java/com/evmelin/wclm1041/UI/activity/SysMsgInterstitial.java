/*
 * Displays the system message passed in the "SYS_MSG" extra. One button opens MainActivity and
 * closes this screen; the other only closes it.
 */
package com.evmelin.wclm1041.UI.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evmelin.wclm1041.MainActivity;
import com.evmelin.wclm1041.R;

public class SysMsgInterstitial extends Activity {

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sysmsg_tip);

        Button btsure = (Button) findViewById(R.id.notify_app);
        btsure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view){
                switchToApp();
            }
        });
        Button btcancel = (Button) findViewById(R.id.notify_cancel);
        btcancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view){
                finish();
            }
        });
        TextView mSystemMessageView  = (TextView) findViewById(R.id.tv_sys_msg);
        // The caller must set the SYS_MSG extra for this line to work.
        mSystemMessageView.setText(getIntent().getStringExtra("SYS_MSG").toString());
    }

    /**
     * Finishing after startActivity leaves MainActivity on top without this screen beneath it.
     */
    void switchToApp(){
        Intent _Intent = new Intent(this, MainActivity.class);
        startActivity(_Intent);
        finish();
    }
}
