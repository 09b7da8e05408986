package com.evmelin.wclm1041.UI.activity;

import android.os.Bundle;

import com.evmelin.wclm1041.request.Urls;

/** More > 关于: the about page shown by OpenUrlActivity. */
public class AbountActivity extends OpenUrlActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("url", Urls.about);
        getIntent().putExtra("title", "关于");
        super.onCreate(savedInstanceState);
    }
}
