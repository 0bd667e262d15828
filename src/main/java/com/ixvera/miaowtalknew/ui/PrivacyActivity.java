/*
 * Shows either the privacy policy or the user agreement, as chosen by the "type" intent extra.
 * getType drives both the title set in initView and the request made in initData. The reply's text
 * is URL-decoded as UTF-8 and loaded into the TopProgressWebView. A server reply with a
 * non-success code is toasted, while request errors and timeouts are only logged.
 */
package com.ixvera.miaowtalknew.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvera.miaowtalknew.R;
import com.ixvera.miaowtalknew.data.AgreementBean;
import com.ixvera.miaowtalknew.data.PrivacyBean;
import com.ixvera.miaowtalknew.repository.dao.Repository;
import com.ixvera.miaowtalknew.repository.domain.ResponseBean;
import com.ixvera.miaowtalknew.repository.observer.RxBaseObserver;
import com.ixvera.miaowtalknew.repository.observer.RxSchedulersHelper;
import com.ixvera.miaowtalknew.widget.TopProgressWebView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * 隐私协议，用户协议
 */
public class PrivacyActivity extends MultiActivity {

    /**
     * These values are passed as the type extra through start; any other value sets no title and
     * requests nothing.
     */
    public static final int TYPE_PRIVACY = 1;//隐私政策
    public static final int TYPE_AGREEMENT = 2;//用户协议

    private TopProgressWebView webView;
    private TextView tvTitle;

    /**
     * Created in initData and used only by the two fetch methods.
     */
    private Repository repository;



    @Override
    protected int getLayoutId() {
        return R.layout.activity_privacy;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void initData() {
        // The fetch below is chosen by the same getType value that picked the title, so the header
        // and the content match.
        repository = new Repository(mContext);
        switch (getType()) {
            case TYPE_PRIVACY:
                getPrivacy();
                break;
            case TYPE_AGREEMENT:
                getAgreement();
                break;
        }
    }

    @Override
    protected void initView() {
        // Kept local because only its click listener needs it.
        ImageView ivBack = findViewById(R.id.iv_back);
        tvTitle = findViewById(R.id.tv_title);
        switch (getType()) {
            case TYPE_PRIVACY:
                tvTitle.setText(getResources().getString(R.string.privacy));
                break;
            case TYPE_AGREEMENT:
                tvTitle.setText(getResources().getString(R.string.agreement));
                break;
        }


        webView = findViewById(R.id.webVi_message_details);

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Pass TYPE_PRIVACY or TYPE_AGREEMENT as type.
     */
    public static void start(Context context, int type) {
        Intent intent = new Intent(context, PrivacyActivity.class);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    private int getType() {
        // A missing extra gives the privacy page.
        return getIntent().getIntExtra("type", TYPE_PRIVACY);
    }

    /**
     * The reply callback writes into webView, so initView must have assigned it before a response
     * arrives.
     */
    private void getPrivacy() {
        repository.privacy(1, 1)
                .compose(RxSchedulersHelper.toMain())
                .subscribe(new RxBaseObserver<ResponseBean<PrivacyBean>>() {
                    @Override
                    protected void success(ResponseBean<PrivacyBean> privacyBeanResponseBean) {
                        // A null reply is ignored silently, and only code 1 counts as success.
                        if (privacyBeanResponseBean != null) {
                            if (privacyBeanResponseBean.getCode() == 1) {
                                // The content is treated as URL-encoded before loading; for
                                // example, "Privacy+%26+Terms" decodes to "Privacy & Terms".
                                String content = privacyBeanResponseBean.getData().getContent();
                                try {
                                    webView.loadTextContent(URLDecoder.decode(content, "UTF-8"));
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                showToast(privacyBeanResponseBean.getMsg());
                            }
                        }

                    }
                    @Override
                    protected void error(String errorMsg) {
                        // Errors and timeouts leave the page blank, with only a devlog entry.
                        Log.i("devlog", "errorMsg : " + errorMsg);
                    }

                    @Override
                    protected void timeOut() {
                        Log.i("devlog", "timeOut");
                    }
                });
    }

    /**
     * Mirrors getPrivacy but reads the agreement field of AgreementBean.
     */
    private void getAgreement() {
        repository.agreement(1, 1)
                .compose(RxSchedulersHelper.toMain())
                .subscribe(new RxBaseObserver<ResponseBean<AgreementBean>>() {
                    @Override
                    protected void success(ResponseBean<AgreementBean> agreementBeanResponseBean) {
                        if (agreementBeanResponseBean != null) {
                            if (agreementBeanResponseBean.getCode() == 1) {
                                // This text gets the same URL decoding as the privacy text and is
                                // loaded into the same web view.
                                String agreement = agreementBeanResponseBean.getData().getAgreement();

                                try {
                                    webView.loadTextContent(URLDecoder.decode( agreement, "UTF-8"));
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                showToast(agreementBeanResponseBean.getMsg());
                            }
                        }

                    }
                    @Override
                    protected void error(String errorMsg) {
                        Log.i("devlog", "errorMsg : " + errorMsg);
                    }

                    @Override
                    protected void timeOut() {
                        Log.i("devlog", "timeOut");
                    }
                });
    }
}
