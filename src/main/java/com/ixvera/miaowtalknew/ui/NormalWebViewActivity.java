package com.ixvera.miaowtalknew.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixvera.miaowtalknew.R;
import com.ixvera.miaowtalknew.config.NormalWebViewConfig;
import com.ixvera.miaowtalknew.widget.TopProgressWebView;

/**
 * Shows a web page, or HTML text when isHtmlText is set (the text then comes in "url"), under a
 * title bar. Extras: the keys of NormalWebViewConfig; the title bar shows unless isShowTitle is
 * false.
 */
public class NormalWebViewActivity extends MultiActivity {

    private TopProgressWebView webView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_normal_web_view;
    }

    @Override
    protected void initView() {
        webView = findViewById(R.id.web_view);
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initData() {
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            extras = new Bundle();
        }
        findViewById(R.id.rl_title).setVisibility(
                extras.getBoolean(NormalWebViewConfig.IS_SHOW_TITLE, true) ? View.VISIBLE : View.GONE);
        ((TextView) findViewById(R.id.tv_title)).setText(extras.getString(NormalWebViewConfig.TITLE, ""));
        String url = extras.getString(NormalWebViewConfig.URL, "");
        if (extras.getBoolean(NormalWebViewConfig.IS_HTML_TEXT, false)) {
            webView.loadTextContent(url);
        } else {
            webView.loadUrl(url);
        }
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }
}
