package com.ixvera.miaowtalknew.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.ixvera.miaowtalknew.R;

/**
 * 意见反馈. The backend has no feedback endpoint, so a submit only thanks the user and closes.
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
                if (etFeedback.getText().toString().trim().isEmpty()) {
                    showToast(R.string.ui_feedback_empty);
                    return;
                }
                showToast(R.string.ui_feedback_thanks);
                finish();
            }
        });
    }

    @Override
    protected void initData() {
    }
}
