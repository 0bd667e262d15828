/*
 * Runs the phone-number-plus-SMS-code login screen. The send-code button posts the number, and on
 * success starts a background countdown that keeps the button disabled until about sixty seconds
 * pass. The login button posts the number and code. A successful reply saves the user id, token
 * and mobile in the shared preference provider. Then, if the screen was opened with the
 * ENTER_LOGIN_TYPE "type" extra, it asks the repository whether the user has paid, and either
 * closes or opens PayActivity; otherwise it simply closes. The countdown thread and the UI thread
 * share the count field.
 */
package com.ixvera.miaowtalknew.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ixvera.commoncore.utils.InputCheckUtil;
import com.ixvera.commoncore.utils.JSONUtils;
import com.ixvera.commoncore.utils.StringUtils;
import com.ixvera.miaowtalknew.MyApplication;
import com.ixvera.miaowtalknew.R;
import com.ixvera.miaowtalknew.api.NetUrlUtils;
import com.ixvera.miaowtalknew.base.BaseActivity;
import com.ixvera.miaowtalknew.config.RequestCodeUtils;
import com.ixvera.miaowtalknew.http.BaseCallBack;
import com.ixvera.miaowtalknew.http.BaseOkHttpClient;
import com.ixvera.miaowtalknew.repository.dao.Repository;
import com.ixvera.miaowtalknew.repository.domain.ResponseBean;
import com.ixvera.miaowtalknew.repository.observer.RxProgressDialogObserver;
import com.ixvera.miaowtalknew.repository.observer.RxSchedulersHelper;
import com.ixvera.miaowtalknew.utils.ValuesUtils;

import java.io.IOException;

import okhttp3.Call;

public class VerificationCodeLoginActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "VerificationCodeLoginActivity";
    /**
     * Launch "type" extra; after login it chooses between the pay check and a plain finish, and it
     * is forwarded to the password login screen.
     */
    private String mStrType;
    private Intent mIntent;
    EditText
            edtPhone;
    EditText
            edtVCode;
    ImageView
            ivBack;
    TextView
            tvGetYanzhengma;
    RelativeLayout
            rlytGetYanzhengma;
    LinearLayout
            rlytInputInfo;
    TextView
            tvRegist;
    TextView
            tvForgetPwd;
    RelativeLayout
            rlytOptionBtn;
    RelativeLayout
            rlytLogin;
    TextView
            tvPwdLogin;
    private Repository repository;

    @Override
    protected void initData() {
        // With no "type" extra this is null, so the ENTER_LOGIN_TYPE comparison fails and a
        // successful login just finishes.
        mStrType = getIntent().getStringExtra("type");
        // Only isPay uses the repository.
        repository = new Repository(mContext);
    }

    /**
     * Set from the "data" field of a successful send-code reply.
     */
    String serverVCode;
    /**
     * Seconds left in the resend countdown; volatile because the background thread decrements it
     * while UI runnables read it.
     */
    volatile int count = 60;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_verification_code_login;
    }

    @Override
    protected void initView() {
        edtPhone = (EditText) findViewById(R.id.edt_phone);
        edtVCode = (EditText) findViewById(R.id.edt_v_code);
        ivBack = (ImageView) findViewById(R.id.iv_back);
        tvGetYanzhengma = (TextView) findViewById(R.id.tv_get_yanzhengma);
        rlytGetYanzhengma = (RelativeLayout) findViewById(R.id.rlyt_get_yanzhengma);
        rlytInputInfo = (LinearLayout) findViewById(R.id.rlyt_input_info);
        tvRegist = (TextView) findViewById(R.id.tv_regist);
        tvForgetPwd = (TextView) findViewById(R.id.tv_forget_pwd);
        rlytOptionBtn = (RelativeLayout) findViewById(R.id.rlyt_option_btn);
        rlytLogin = (RelativeLayout) findViewById(R.id.rlyt_login);
        tvPwdLogin = (TextView) findViewById(R.id.tv_pwd_login);

        // All six clickable views route to onClick, which switches on the view id.
        ivBack.setOnClickListener(this);
        rlytLogin.setOnClickListener(this);
        tvPwdLogin.setOnClickListener(this);
        tvRegist.setOnClickListener(this);
        rlytGetYanzhengma.setOnClickListener(this);
        tvForgetPwd.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.rlyt_get_yanzhengma:
                sendVCode();
                break;
            case R.id.rlyt_login:
                submitLogin();
                break;
            case R.id.tv_pwd_login:
                // The type is passed on so password login keeps the same after-login behaviour,
                // and this screen finishes so it is replaced rather than stacked.
                mIntent = new Intent(mContext, PwdLoginActivity.class);
                mIntent.putExtra("type", mStrType);
                startActivity(mIntent);
                finish();
                break;
            case R.id.tv_regist:
                // Register and forgot-password open on top of this screen, which stays in the back
                // stack.
                mIntent = new Intent(mContext, RegisterActivity.class);
                startActivity(mIntent);
                break;
            case R.id.tv_forget_pwd:
                mIntent = new Intent(mContext, ForgetPwdActivity.class);
                startActivity(mIntent);
                break;
        }
    }

    /**
     * @description 登录提交
     */
    private void submitLogin() {
        String strPhone, strVCode;
        strPhone = edtPhone.getText().toString();
        strVCode = edtVCode.getText().toString();

        // Phone is checked before code, so only the first missing field is reported; unlike
        // sendVCode, the phone format is not checked here.
        if (StringUtils.isEmpty(strPhone)) {
            showToast(ValuesUtils.getStringValues(mContext, R.string.phone_no_empty));
            return;
        }

        if (StringUtils.isEmpty(strVCode)) {
            showToast(ValuesUtils.getStringValues(mContext, R.string.v_code_no_empty));
            return;
        }

        // The event value "login" matches the one sent with the code request.
        BaseOkHttpClient.newBuilder().url(NetUrlUtils.USER_MOBILE_LOGIN)
                .addParam("mobile", strPhone).addParam("captcha", strVCode).addParam("event", "login")
                .post()
                .build()
                .enqueue(mContext, new BaseCallBack<String>() {

                    @Override
                    public void onSuccess(String success) {
                        if (!StringUtils.isEmpty(success)) {
                            String code = JSONUtils.getNoteJson(success, "code");
                            String msg = JSONUtils.getNoteJson(success, "msg");
                            // The server message is shown for every reply with a body, success or
                            // not.
                            showToast(msg);
                            // Only the string code "1" counts as success; any other code leaves
                            // the screen open after showing msg.
                            if ("1".equals(code)) {
                                String data = JSONUtils.getNoteJson(success, "data");
                                String user = JSONUtils.getNoteJson(data, "user");
                                String token = JSONUtils.getNoteJson(data, "token");
                                String id = JSONUtils.getNoteJson(user, "id");
                                String mobile = JSONUtils.getNoteJson(user, "mobile");
                                // Nothing is saved and the screen stays open when the reply
                                // carries no token.
                                if (!StringUtils.isEmpty(token)) {
                                    MyApplication.mPreferenceProvider.setUId(id);
                                    MyApplication.mPreferenceProvider.setToken(token);
                                    MyApplication.mPreferenceProvider.setMobile(mobile);
                                    // Launched with ENTER_LOGIN_TYPE, the screen checks payment
                                    // before closing; any other type closes right after login.
                                    if (RequestCodeUtils.ENTER_LOGIN_TYPE.equals(mStrType)) {
                                        isPay();
                                    } else {
                                        finish();
                                    }
                                }
                            }
                        } else {
                            showToast(ValuesUtils.getStringValues(mContext, R.string.login_fail));
                        }
                    }

                    @Override
                    public void onError(int code, String message) {
                        // String concatenation means a null message is shown as the text "null"
                        // rather than passed as null.
                        showToast("" + message);
                    }

                    @Override
                    public void onFailure(Call call, IOException e) {
                        showToast(ValuesUtils.getStringValues(mContext, R.string.system_error));
                    }
                });
    }


    /**
     * Uses the token just saved by submitLogin. Results arrive on the main thread through toMain.
     * Code 0 closes the screen; any other code opens PayActivity first, so a successful response
     * always ends this screen.
     */
    private void isPay() {
        String token = MyApplication.mPreferenceProvider.getToken();
        repository.isPay(token).compose(RxSchedulersHelper.toMain()).subscribe(new RxProgressDialogObserver<ResponseBean<String>>(mContext, true) {
            @Override
            protected void success(ResponseBean<String> stringResponseBean) {

                if (stringResponseBean.getCode() == 0) {
                    finish();
                } else {
                    PayActivity.start(mContext);
                    finish();
                }
            }

            @Override
            protected void error(String errorMsg) {
                // On error the failure is logged and shown, and this screen stays open.
                Log.e("aaaa", errorMsg);
                showToast(ValuesUtils.getStringValues(mContext, R.string.system_error));
            }

            @Override
            protected void timeOut() {
                // A timeout shows the same system error as a failure, and the screen stays open.
                showToast(ValuesUtils.getStringValues(mContext, R.string.system_error));
            }
        });
    }

    /**
     * @description 发送验证码
     */
    private void sendVCode() {
        String strPhone = edtPhone.getText().toString();

        // An empty number or one rejected by checkPhoneNum stops here with a toast and sends no
        // request.
        if (StringUtils.isEmpty(strPhone) || !InputCheckUtil.checkPhoneNum(strPhone)) {
            showToast(ValuesUtils.getStringValues(mContext, R.string.input_v_code));
            return;
        }

        BaseOkHttpClient.newBuilder().url(NetUrlUtils.SMS_ALI_SEND).addParam("event", "login")
                .addParam("mobile", strPhone)
                .post()
                .build()
                .enqueue(mContext, new BaseCallBack<String>() {

                    @Override
                    public void onSuccess(String success) {
                        if (!StringUtils.isEmpty(success)) {
                            String msg = JSONUtils.getNoteJson(success, "msg");
                            String code = JSONUtils.getNoteJson(success, "code");
                            showToast(msg);
                            if ("1".equals(code)) {
                                // The countdown starts only after the server reports success, so a
                                // failed send leaves the button usable.
                                serverVCode = JSONUtils.getNoteJson(success, "data");
                                // Each tick sleeps about one second and then posts a UI update.
                                // For example, ticks while count is above 1 show the remaining
                                // count with the time_failure text. The tick at count 1 re-enables
                                // the button and shows reset_send, and the decrement to 0 ends the
                                // loop, roughly 60 seconds after start.
                                new Thread(new Runnable() {

                                    @Override
                                    public void run() {
                                        // Reset on every thread start, so each successful send
                                        // restarts a full 60-second countdown.
                                        count = 60;
                                        // isDestroyed stops ticking once the activity is gone, so
                                        // no new UI updates are posted after that.
                                        while (count > 0 && !isDestroyed()) {
                                            try {
                                                Thread.sleep(1000);
                                            } catch (Exception e) {
                                                // an interrupted sleep just ends this tick early
                                            } finally {
                                                // The finally block means a tick still updates the
                                                // label even when the sleep throws.
                                                if (count > 1) {
                                                    runOnUiThread(new Runnable() {

                                                        @Override
                                                        public void run() {
                                                            tvGetYanzhengma.setTextColor(getResources().getColor(
                                                                    R.color.assist_text_color));
                                                            tvGetYanzhengma.setText(count
                                                                    + ValuesUtils.getStringValues(mContext, R.string.time_failure));
                                                        }
                                                    });
                                                } else {
                                                    runOnUiThread(new Runnable() {

                                                        @Override
                                                        public void run() {
                                                            rlytGetYanzhengma.setEnabled(true);
                                                            tvGetYanzhengma.setText(ValuesUtils.getStringValues(mContext, R.string.reset_send));
                                                            tvGetYanzhengma.setTextColor(getResources().getColor(
                                                                    R.color.main_text_color));
                                                        }
                                                    });
                                                }
                                            }
                                            // The decrement happens after the UI update is posted,
                                            // so a runnable can run after this and read the
                                            // already lowered value.
                                            count--;
                                        }
                                    }
                                }).start();
                                // Runs on the UI thread right after the thread starts; only the
                                // final tick turns the button back on, so taps during the
                                // countdown are ignored.
                                rlytGetYanzhengma.setEnabled(false);
                            }
                        }
                    }

                    @Override
                    public void onError(int code, String message) {
                        // Same null-to-text handling as the login error path.
                        showToast("" + message);
                    }

                    @Override
                    public void onFailure(Call call, IOException e) {
                        showToast(ValuesUtils.getStringValues(mContext, R.string.system_error));
                    }
                });
    }
}
