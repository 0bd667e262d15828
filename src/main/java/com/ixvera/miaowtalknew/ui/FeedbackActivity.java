/*
 * Feedback screen: the submit control trims the typed text, rejects blank input with a toast, and
 * otherwise sends it through Repository.feedback on the io scheduler with results on the main
 * thread, the loading dialog showing until the request ends. Code 1 thanks the user and closes the
 * screen; any other code shows the server's msg, while errors and timeouts show the generic system
 * error toast and leave the screen open.
 */
package com.ixvera.miaowtalknew.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.ixvera.miaowtalknew.R;
import com.ixvera.miaowtalknew.repository.dao.Repository;
import com.ixvera.miaowtalknew.repository.domain.ResponseBean;
import com.ixvera.miaowtalknew.repository.observer.RxProgressDialogObserver;
import com.ixvera.miaowtalknew.repository.observer.RxSchedulersHelper;

/**
 * 意见反馈. A submit sends the text to the server (feedback/addFeedback, with the login token the
 * HeadInterceptor adds); on code 1 it thanks the user and closes, otherwise it shows the server's msg.
 */
public class FeedbackActivity extends MultiActivity {

    private EditText etFeedback;

    public static void start(Context context) {
        context.startActivity(new Intent(context, FeedbackActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_feedback;
    }

    @Override
    protected void initView() {
        etFeedback = findViewById(R.id.et_feedback);
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.tv_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whitespace-only input counts as empty: three spaces trim to an empty string and
                // no request is sent.
                if (etFeedback.getText().toString().trim().isEmpty()) {
                    showToast(R.string.ui_feedback_empty);
                    return;
                }
                feedback(etFeedback.getText().toString().trim());
            }
        });
    }

    private void feedback(String content) {
        // A new Repository is made for each submit; mContext goes both to it and to the observer,
        // which shows the loading dialog on it.
        new Repository(mContext).feedback(content)
                .compose(RxSchedulersHelper.toMain())
                .subscribe(new RxProgressDialogObserver<ResponseBean<String>>(mContext, true) {
                    @Override
                    protected void success(ResponseBean<String> bean) {
                        if (bean.getCode() == 1) {
                            showToast(R.string.ui_feedback_thanks);
                            finish();
                        } else {
                            showToast(bean.getMsg());
                        }
                    }

                    @Override
                    protected void error(String message) {
                        // Errors and timeouts show the same toast, so the user cannot tell them
                        // apart.
                        showToast(R.string.system_error);
                    }

                    @Override
                    protected void timeOut() {
                        showToast(R.string.system_error);
                    }
                });
    }

    @Override
    protected void initData() {
    }
}
