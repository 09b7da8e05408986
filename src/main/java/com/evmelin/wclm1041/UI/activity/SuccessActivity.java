/*
 * Shows a card recharge result chosen by the "flag" string extra: "success" gets the success icon
 * and message, and any other value gets the failure icon and message. One button closes the screen
 * and the other opens MainActivity.
 */
package com.evmelin.wclm1041.UI.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evmelin.wclm1041.MainActivity;
import com.evmelin.wclm1041.R;

public class SuccessActivity extends Activity implements View.OnClickListener {

    private TextView textView;
    private ImageView imageView;
    private Button back,mback;
    private String flag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_success);
        initView();
    }

    private void initView() {
        textView = (TextView) findViewById(R.id.tv_lable);
        imageView = (ImageView) findViewById(R.id.gif_boom);
        back = (Button) findViewById(R.id.btn_check);
        mback=(Button)findViewById(R.id.btn_back);
        back.setOnClickListener(this);
        mback.setOnClickListener(this);
        // The flag extra must be present. The comparison with "success" is exact, so any
        // difference in case or spacing falls into the failure branch.
        flag = getIntent().getStringExtra("flag");
        if (flag.equals("success")) {
            imageView.setImageResource(R.drawable.ic_success);
            textView.setText("恭喜你充值成功");
        }else{
            imageView.setImageResource(R.drawable.ic_failure);
            textView.setText("抱歉!充值失败,请检查输入的账号和密码是否正确");
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_check:
                finish();
                break;
            case R.id.btn_back:
                // MainActivity starts without this screen finishing, so this screen stays in the
                // back stack beneath it.
                startActivity(new Intent(this,MainActivity.class));
                break;
        }

    }
}
