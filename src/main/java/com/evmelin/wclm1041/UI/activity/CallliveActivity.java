/*
 * Shows the activity_calllive layout as a static screen, holding no state and handling no input.
 */
package com.evmelin.wclm1041.UI.activity;

import android.app.Activity;
import android.os.Bundle;

import com.evmelin.wclm1041.R;

public class CallliveActivity extends Activity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calllive);
    }


}
