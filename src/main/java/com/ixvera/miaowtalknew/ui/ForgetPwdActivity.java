/*
 * Password-reset screen: the user requests an SMS code for a phone number, then submits the phone,
 * the code and a new password typed twice. sendVCode checks the number and posts it with event
 * "forget". On code "1" it disables the send button and starts a worker thread that counts the
 * shared count field down once a second, updating the button on the UI thread and re-enabling it
 * at the end. submitModifyInfo validates the fields and posts them to the reset URL. On code "1"
 * it clears the stored token, user id and mobile and closes the screen.
 */
package com.ixvera.miaowtalknew.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ixvera.commoncore.utils.InputCheckUtil;
import com.ixvera.commoncore.utils.JSONUtils;
import com.ixvera.commoncore.utils.StringUtils;
import com.ixvera.miaowtalknew.MyApplication;
import com.ixvera.miaowtalknew.R;
import com.ixvera.miaowtalknew.api.NetUrlUtils;
import com.ixvera.miaowtalknew.base.BaseActivity;
import com.ixvera.miaowtalknew.http.BaseCallBack;
import com.ixvera.miaowtalknew.http.BaseOkHttpClient;
import com.ixvera.miaowtalknew.utils.ValuesUtils;

import java.io.IOException;

import okhttp3.Call;

/**
 * 忘记密码
 */
public class ForgetPwdActivity extends BaseActivity implements View.OnClickListener {
    @BindView(R.id.edt_phone_num)
    EditText edtPhoneNum;
    @BindView(R.id.llyt_input_phone_num)
    LinearLayout llytInputPhoneNum;
    @BindView(R.id.tv_v_code_title)
    TextView tvVCodeTitle;
    @BindView(R.id.edt_v_code)
    EditText edtVCode;
    @BindView(R.id.tv_get_yanzhengma)
    TextView tvGetYanzhengma;
    @BindView(R.id.rlyt_get_yanzhengma)
    RelativeLayout rlytGetYanzhengma;
    @BindView(R.id.llyt_input_v_code)
    LinearLayout llytInputVCode;
    @BindView(R.id.tv_new_pwd)
    TextView tvNewPwd;
    @BindView(R.id.edt_input_new_pwd)
    EditText edtInputNewPwd;
    @BindView(R.id.llyt_input_new_pwd)
    LinearLayout llytInputNewPwd;
    @BindView(R.id.edt_input_new_pwd_1)
    EditText edtInputNewPwd1;
    @BindView(R.id.llyt_input_new_pwd_1)
    LinearLayout llytInputNewPwd1;
    @BindView(R.id.rlyt_save)
    RelativeLayout rlytSave;
    ImageView ivBack;
    /**
     * Seconds left on the resend countdown; volatile because the worker thread writes it and
     * UI-thread runnables read it.
     */
    private volatile int count = 60;
    /**
     * Code returned in the data field of a successful send response.
     */
    String serverVCode;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_forget_pwd;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        // Assigns the same views ButterKnife binds and attaches this activity as the click
        // listener for send, save and back; onClick then dispatches on the view id.
        edtPhoneNum = (EditText) findViewById(R.id.edt_phone_num);
        llytInputPhoneNum = (LinearLayout) findViewById(R.id.llyt_input_phone_num);
        tvVCodeTitle = (TextView) findViewById(R.id.tv_v_code_title);
        edtVCode = (EditText) findViewById(R.id.edt_v_code);
        tvGetYanzhengma = (TextView) findViewById(R.id.tv_get_yanzhengma);
        rlytGetYanzhengma = (RelativeLayout) findViewById(R.id.rlyt_get_yanzhengma);
        llytInputVCode = (LinearLayout) findViewById(R.id.llyt_input_v_code);
        tvNewPwd = (TextView) findViewById(R.id.tv_new_pwd);
        edtInputNewPwd = (EditText) findViewById(R.id.edt_input_new_pwd);
        llytInputNewPwd = (LinearLayout) findViewById(R.id.llyt_input_new_pwd);
        edtInputNewPwd1 = (EditText) findViewById(R.id.edt_input_new_pwd_1);
        llytInputNewPwd1 = (LinearLayout) findViewById(R.id.llyt_input_new_pwd_1);
        rlytSave = (RelativeLayout) findViewById(R.id.rlyt_save);
        ivBack = (ImageView) findViewById(R.id.iv_back);
        rlytGetYanzhengma.setOnClickListener(this);
        rlytSave.setOnClickListener(this);
        ivBack.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.rlyt_get_yanzhengma:
                //验证码
                sendVCode();
                break;

            case R.id.rlyt_save:
                //保存
                submitModifyInfo();
                break;
        }
    }

    /**
     * 保存修改
     */
    private void submitModifyInfo() {
        String vCode = edtVCode.getText().toString();
        String phoneNum = edtPhoneNum.getText().toString();
        String newPwd = edtInputNewPwd.getText().toString();
        String newPwd1 = edtInputNewPwd1.getText().toString();

        // Checks run in this order and stop at the first failure with its own toast: phone, code,
        // new password, confirmation, then equality. Unlike sendVCode, the phone format is not
        // checked here.
        if (StringUtils.isEmpty(phoneNum)) {
            showToast(ValuesUtils.getStringValues(mContext, R.string.input_phone));
            return;
        }
        if (StringUtils.isEmpty(vCode)) {
            showToast(ValuesUtils.getStringValues(mContext, R.string.input_v_code));
            return;
        }
        if (StringUtils.isEmpty(newPwd)) {
            showToast(ValuesUtils.getStringValues(mContext, R.string.input_new_pwd));
            return;
        }
        if (StringUtils.isEmpty(newPwd1)) {
            showToast(ValuesUtils.getStringValues(mContext, R.string.input_agin_new_pwd));
            return;
        }

        // Exact, case-sensitive comparison: "abc1" and "Abc1" fail with the pwd_error toast and
        // nothing is sent.
        if (!newPwd.equals(newPwd1)) {
            showToast(ValuesUtils.getStringValues(mContext, R.string.pwd_error));
            return;
        }

        //网络请求
        BaseOkHttpClient.newBuilder()
                .url(NetUrlUtils.USER_FORGET_PWD)
                .addParam("mobile", phoneNum)
                .addParam("password", newPwd)
                .addParam("captcha", vCode)
                .addParam("event", "forget")
                .post()
                .build()
                .enqueue(mContext, new BaseCallBack<String>() {
                    @Override
                    public void onSuccess(String data) {
                        // An empty body shows modify_fail; otherwise the server msg is shown
                        // whatever the code.
                        if (!StringUtils.isEmpty(data)) {
                            String code = JSONUtils.getNoteJson(data, "code");
                            String msg = JSONUtils.getNoteJson(data, "msg");
                            showToast(msg);
                            if ("1".equals(code)) {
                                //修改成功
                                MyApplication.mPreferenceProvider.setToken("");
                                MyApplication.mPreferenceProvider.setUId("");
                                MyApplication.mPreferenceProvider.setMobile("");
                                finish();
                            }
                        } else {
                            showToast(ValuesUtils.getStringValues(mContext, R.string.modify_fail));
                        }
                    }

                    @Override
                    public void onError(int code, String msg) {
                        // Prefixing "" keeps a null msg from failing and shows it as "null".
                        showToast("" + msg);
                    }

                    @Override
                    public void onFailure(Call call, IOException e) {
                        // Transport failures get the generic system_error toast instead of the
                        // exception text.
                        showToast(ValuesUtils.getStringValues(mContext, R.string.system_error));
                    }
                });
    }

    /**
     * 发送验证码的方法
     */
    private void sendVCode() {
        String phoneNum = edtPhoneNum.getText().toString();
        // Requires a non-empty number that passes InputCheckUtil.checkPhoneNum; both failures show
        // the same input_phone toast.
        if (StringUtils.isEmpty(phoneNum) || !InputCheckUtil.checkPhoneNum(phoneNum)) {
            showToast(ValuesUtils.getStringValues(mContext, R.string.input_phone));
            return;
        }
        //网络请求
        BaseOkHttpClient.newBuilder()
                .url(NetUrlUtils.SMS_ALI_SEND)
                .addParam("event", "forget")
                .addParam("mobile", phoneNum)
                .post()
                .build()
                .enqueue(mContext, new BaseCallBack<String>() {

                    @Override
                    public void onSuccess(String data) {
                        // An empty response body is ignored without a toast, and the button stays
                        // enabled.
                        if (!StringUtils.isEmpty(data)) {
                            String msg = JSONUtils.getNoteJson(data, "msg");
                            String code = JSONUtils.getNoteJson(data, "code");

                            showToast(msg);
                            if ("1".equals(code)) {
                                serverVCode = JSONUtils.getNoteJson(data, "data");
                                // 倒计时，每秒刷新一次按钮文字
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Reset to 60 at the start of each new countdown thread.
                                        count = 60;
                                        // Stops early once the activity is destroyed, so the
                                        // thread does not keep posting to a finished screen.
                                        while (count > 0 && !isDestroyed()) {
                                            try {
                                                // Interruptions are swallowed and the finally block
                                                // still runs, so each pass updates the button and
                                                // decrements even if woken early.
                                                Thread.sleep(1000);
                                            } catch (Exception e) {
                                            } finally {
                                                // Passes that start with count above 1 post the
                                                // countdown text. The pass that starts at 1
                                                // re-enables the button and drops count to 0, which
                                                // ends the loop, so the countdown lasts about 60
                                                // seconds.
                                                if (count > 1) {
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            tvGetYanzhengma.setTextColor(getResources().getColor(R.color.assist_text_color));
                                                            tvGetYanzhengma.setText(count + ValuesUtils.getStringValues(mContext, R.string.time_failure));
                                                        }
                                                    });
                                                } else {
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            rlytGetYanzhengma.setEnabled(true);
                                                            tvGetYanzhengma.setText(ValuesUtils.getStringValues(mContext, R.string.reset_send));
                                                            tvGetYanzhengma.setTextColor(getResources().getColor(R.color.main_text_color));
                                                        }
                                                    });
                                                }
                                            }

                                            // The decrement happens after posting, and only on the
                                            // worker thread.
                                            count--;

                                        }
                                    }
                                }).start();
                                // Disabled right after the thread starts and re-enabled by its
                                // final pass, which blocks taps on the send button until the
                                // countdown ends.
                                rlytGetYanzhengma.setEnabled(false);
                            }
                        }
                    }

                    @Override
                    public void onError(int code, String msg) {
                        showToast("" + msg);
                    }

                    @Override
                    public void onFailure(Call call, IOException e) {
                        showToast(ValuesUtils.getStringValues(mContext, R.string.system_error));
                    }
                });
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the annotated fields once super.onCreate has returned.
        ButterKnife.bind(this);

    }
}
