package com.evmelin.wclm1041.UI.activity;

import android.os.Bundle;

import com.evmelin.wclm1041.request.Urls;

/** More > 资费: the rates page shown by OpenUrlActivity. */
public class PhoneList extends OpenUrlActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("url", Urls.phoneList);
        getIntent().putExtra("title", "资费");
        super.onCreate(savedInstanceState);
    }
}
