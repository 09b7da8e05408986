/*
 * Shows the page at Urls.mTosnapu in a WebView, or a GIF image instead when HttpWifi reports no
 * network. A progress dialog is shown in onCreateView and dismissed by initView in either branch.
 * The title's back arrow and the hardware back key both step back through the WebView's history.
 */
package com.evmelin.wclm1041.UI.main;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.evmelin.wclm1041.R;
import com.evmelin.wclm1041.request.Urls;
import com.evmelin.wclm1041.utils.HttpWifi;

import pl.droidsonroids.gif.GifImageView;

public class TosnapuFragment extends Fragment {

    private View contentView;
    private ImageView imageView;
    private Dialog mProgressDialog;
    private GifImageView mimage;

    private String url= Urls.mTosnapu;
    private WebView wb_phonelist;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        contentView =  inflater.inflate(R.layout.activity_tosnapu_fragment, null);
        // A custom-styled dialog with a transparent window background, using the diaolog layout
        // and its loading text view.
        mProgressDialog = new Dialog(getActivity(), R.style.progress_dialog);
        mProgressDialog.setContentView(R.layout.diaolog);
        mProgressDialog.setCancelable(true);
        mProgressDialog.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);
        TextView msg = (TextView) mProgressDialog
                .findViewById(R.id.id_tv_loadingmsg);
        msg.setText("加载中...");
        mProgressDialog.show();
        initView();
        return contentView;
    }
    private void initView() {

        wb_phonelist = (WebView) contentView.findViewById(R.id.wb_phonelist);
        TextView mTitle = (TextView) contentView.findViewById(R.id.tv_title);
        mTitle.setText("抢购");
        mimage = (GifImageView) contentView.findViewById(R.id.ivtosnapu);

        // JavaScript is enabled and the page loaded only when a network is available; otherwise
        // the GIF is made visible and the WebView stays empty.
        if(HttpWifi.isNetworkAvailable(getActivity())){
            wb_phonelist.getSettings().setJavaScriptEnabled(true);
            wb_phonelist.loadUrl(url);
            // A plain WebViewClient keeps links opening inside this WebView instead of handing
            // them to another app.
            wb_phonelist.setWebViewClient(new WebViewClient());
            mProgressDialog.dismiss();
        } else {
            mimage.setVisibility(View.VISIBLE);
            mProgressDialog.dismiss();
        }

        imageView = (ImageView) contentView.findViewById(R.id.iv_title_left);
        imageView.setImageResource(R.drawable.ic_back);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wb_phonelist.goBack();
            }
        });
        wb_phonelist.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // The back key is consumed only when there is history to go back to; returning
                // false otherwise lets the activity handle back normally.
                if ((keyCode == KeyEvent.KEYCODE_BACK) && wb_phonelist.canGoBack()) {
                    wb_phonelist.goBack();
                    return true;
                }
                return false;
            }
        });

    }
}
