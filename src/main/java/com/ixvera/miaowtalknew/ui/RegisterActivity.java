/*
 * Collects a phone number, SMS code and password, asks the server to send a registration code, and
 * then posts the registration. initView looks up the views and routes five taps to onClick, which
 * dispatches by view id. Sending a code starts a background countdown thread that shares the
 * volatile count field with runnables posted to the UI thread, and the send button stays disabled
 * until that countdown ends. Registering validates the fields and the agreement flag, stores the
 * returned user id, token and mobile in the application's preference provider, and closes the
 * screen.
 */
package com.ixvera.miaowtalknew.ui;

import android.content.Intent;
import android.os.Bundle;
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
import com.ixvera.miaowtalknew.http.BaseCallBack;
import com.ixvera.miaowtalknew.http.BaseOkHttpClient;
import com.ixvera.miaowtalknew.utils.ValuesUtils;

import java.io.IOException;

import okhttp3.Call;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    ImageView ivBack;
    EditText edtPhone,edtVCode,edtPwd;
    RelativeLayout rlytGetYanzhengma;//获取验证码
    LinearLayout rlytInputInfo;//填写框
    ImageView ivSelectState;//选择状态
    RelativeLayout rlytSelectProtocol;//选择用户协议按钮
    RelativeLayout rlytLookUserProtocol;//查看用户协议
    RelativeLayout rlytRegister;//注册按钮
    TextView tvGetYanzhengma;//在线获取验证码

    //服务器返回的验证码
    private String serverVCode="";
    //倒计时
    private volatile int count = 60;
    /**
     * Tracks whether the agreement box is ticked. It starts false, flips on each tap of
     * rlytSelectProtocol, and must be true before a registration request is sent.
     */
    boolean isLookUserProtocol=false;

    @Override
    protected void initView() {
        // Every id looked up here must exist in R.layout.activity_register, because onClick and
        // the network callbacks use these fields without null checks.
        edtPhone = (EditText) findViewById(R.id.edt_phone);
        edtVCode = (EditText) findViewById(R.id.edt_v_code);
        edtPwd = (EditText) findViewById(R.id.edt_pwd);
        ivBack = (ImageView) findViewById(R.id.iv_back);
        tvGetYanzhengma = (TextView) findViewById(R.id.tv_regist_get_yanzhengma);
        rlytGetYanzhengma = (RelativeLayout) findViewById(R.id.rlyt_get_yanzhengma);
        rlytInputInfo = (LinearLayout) findViewById(R.id.rlyt_input_info);
        ivSelectState = (ImageView) findViewById(R.id.iv_select_state);
        rlytSelectProtocol = (RelativeLayout) findViewById(R.id.rlyt_select_protocol);
        rlytLookUserProtocol = (RelativeLayout) findViewById(R.id.rlyt_look_user_protocol);
        rlytRegister = (RelativeLayout) findViewById(R.id.rlyt_register);
        // Only these five views get this activity as their listener, so onClick needs a case for
        // each id; any other id falls to default and is ignored.
        ivBack.setOnClickListener(this);
        rlytSelectProtocol.setOnClickListener(this);
        rlytGetYanzhengma.setOnClickListener(this);
        rlytLookUserProtocol.setOnClickListener(this);
        rlytRegister.setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_register;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.rlyt_select_protocol:
                // The icon and the flag change together, so the picture always matches what
                // validationReigisterInfo checks.
                if (isLookUserProtocol) {
                    ivSelectState.setImageResource(R.mipmap.icon_unchecked);
                    isLookUserProtocol=false;
                }else {
                    ivSelectState.setImageResource(R.mipmap.icon_checked);
                    isLookUserProtocol=true;
                }
                break;
            case R.id.rlyt_get_yanzhengma:
                sendVCode();
                break;
            case R.id.rlyt_look_user_protocol:
                PrivacyActivity.start(mContext, PrivacyActivity.TYPE_AGREEMENT);
                break;
            //注册
            case R.id.rlyt_register:
                validationReigisterInfo();
                break;
            default:
                break;
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure with a single toast: phone
     * (non-empty and accepted by checkPhoneNum), then code, then password, then agreement. For
     * example, a valid phone with an empty code shows input_v_code and never looks at the
     * password. Values are trimmed first, so a field holding only spaces counts as empty.
     */
    private void validationReigisterInfo() {
        String strPhone = edtPhone.getText().toString().trim();
        String strVCode = edtVCode.getText().toString().trim();
        String strPwd = edtPwd.getText().toString().trim();

        if (StringUtils.isEmpty(strPhone)||!InputCheckUtil.checkPhoneNum(strPhone)) {
            showToast(ValuesUtils.getStringValues(mContext,R.string.input_phone));
            return;
        }
        if (StringUtils.isEmpty(strVCode)) {
            showToast(ValuesUtils.getStringValues(mContext,R.string.input_v_code));
            return;
        }
        if (StringUtils.isEmpty(strPwd)) {
            showToast(ValuesUtils.getStringValues(mContext,R.string.input_pwd));
            return;
        }
        if (!isLookUserProtocol) {
            showToast(ValuesUtils.getStringValues(mContext,R.string.input_read_user_agreement));
            return;
        }

        // goRegister reads and checks the fields again itself, so it holds its own preconditions
        // even when reached without this method.
        goRegister();

    }

    /**
     * Validates only the phone number, then asks the SMS endpoint to send a code for the register
     * event. The send button is disabled in the callback, once the server answers with code "1".
     */
    private void sendVCode() {
        String strPhone = edtPhone.getText().toString();
        if (StringUtils.isEmpty(strPhone)||!InputCheckUtil.checkPhoneNum(strPhone)) {
            showToast(ValuesUtils.getStringValues(mContext,R.string.input_phone));
            return;
        }

        //阿里发送验证码
        BaseOkHttpClient.newBuilder()
                .url(NetUrlUtils.SMS_ALI_SEND)
                .addParam("event","register")
                .addParam("mobile",strPhone)
                .post()
                .build()
                .enqueue(mContext, new BaseCallBack<String>() {
                    @Override
                    public void onSuccess(String response) {
                        // An empty body is ignored with no toast. Otherwise the server's msg is
                        // shown whatever the code is, and only code "1" counts as a sent code.
                        if (!StringUtils.isEmpty(response)){
                            String msg = JSONUtils.getNoteJson(response,"msg");
                            String code = JSONUtils.getNoteJson(response,"code");
                            showToast(msg);

                            if ("1".equals(code)){
                                // The code returned in data is kept in serverVCode.
                                serverVCode = JSONUtils.getNoteJson(response,"data");

                                // The countdown runs off the UI thread so its sleeps never block
                                // the screen, and every view change goes back through
                                // runOnUiThread. The loop also stops once isDestroyed reports
                                // true, so no labels are set after the activity is gone.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Worked trace: count starts at 60, and each pass sleeps
                                        // about one second. If count > 1 the pass posts the
                                        // remaining-seconds label; otherwise it re-enables the
                                        // button with the resend label. Then it decrements. Passes
                                        // at 60 down to 2 show the label, the pass at 1 restores
                                        // the button, and count becomes 0, ending the loop after
                                        // about 60 seconds.
                                        count = 60;
                                        while(count > 0 && !isDestroyed()){
                                            try {
                                                Thread.sleep(1000);

                                            } catch (Exception e) {
                                                // interrupted: still update the countdown below
                                            }finally {
                                                // The posted runnables read count when they run, not
                                                // when they are posted. count is volatile so that
                                                // the UI thread sees this thread's writes.
                                                if (count > 1) {
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            tvGetYanzhengma.setTextColor(getResources().getColor(R.color.assist_text_color));
                                                            tvGetYanzhengma.setText(count+ValuesUtils.getStringValues(mContext,R.string.time_failure));
                                                        }
                                                    });
                                                }else{
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            rlytGetYanzhengma.setEnabled(true);
                                                            tvGetYanzhengma.setText(ValuesUtils.getStringValues(mContext,R.string.reset_send));
                                                            tvGetYanzhengma.setTextColor(getResources().getColor(R.color.main_text_color));
                                                        }
                                                    });
                                                }
                                            }
                                            count--;
                                        }
                                    }
                                }).start();

                                // This runs on the UI thread right after start(), so the button is
                                // already disabled long before the first one-second sleep ends.
                                rlytGetYanzhengma.setEnabled(false);

                            }else {
                                showToast(msg);
                            }
                        }
                    }

                    @Override
                    public void onError(int code, String message) {
                        showToast(message);
                    }

                    @Override
                    public void onFailure(Call call, IOException e) {
                        showToast(ValuesUtils.getStringValues(mContext,R.string.system_error));
                    }
                });
    }

    /**
     * Repeats the same ordered checks as validationReigisterInfo, then posts mobile, captcha,
     * event and password to REGISTER.
     */
    private void goRegister() {
        String strPhone = edtPhone.getText().toString().trim();
        String strVCode = edtVCode.getText().toString().trim();
        String strPwd = edtPwd.getText().toString().trim();

        if (StringUtils.isEmpty(strPhone)||!InputCheckUtil.checkPhoneNum(strPhone)) {
            showToast(ValuesUtils.getStringValues(mContext,R.string.input_phone));
            return;
        }
        if (StringUtils.isEmpty(strVCode)) {
            showToast(ValuesUtils.getStringValues(mContext,R.string.input_v_code));
            return;
        }
        if (StringUtils.isEmpty(strPwd)) {
            showToast(ValuesUtils.getStringValues(mContext,R.string.input_pwd));
            return;
        }
        if (!isLookUserProtocol) {
            showToast(ValuesUtils.getStringValues(mContext,R.string.input_read_user_agreement));
            return;
        }

        BaseOkHttpClient.newBuilder()
                .url(NetUrlUtils.REGISTER)
                .addParam("mobile",strPhone)
                .addParam("captcha",strVCode)
                .addParam("event","register")
                .addParam("password",strPwd)
                .post()
                .build()
                .enqueue(mContext, new BaseCallBack<String>() {
                    @Override
                    public void onSuccess(String response) {
                        if (!StringUtils.isEmpty(response)){
                            String code = JSONUtils.getNoteJson(response,"code");
                            String msg = JSONUtils.getNoteJson(response,"msg");
                            showToast(msg);

                            // On code "1" the nested JSON is read as data.token and data.user.id /
                            // data.user.mobile. Each level is parsed from the string returned by
                            // the level above it.
                            if ("1".equals(code)){
                                String data = JSONUtils.getNoteJson(response,"data");
                                String userinfo = JSONUtils.getNoteJson(data,"user");
                                String token = JSONUtils.getNoteJson(data,"token");
                                String userId = JSONUtils.getNoteJson(userinfo,"id");
                                String mobile = JSONUtils.getNoteJson(userinfo,"mobile");

                                // A missing token leaves the preferences unchanged and keeps the
                                // screen open. With a token, user id, token and mobile are all
                                // saved before finish(), so later screens see the logged-in state.
                                if (!StringUtils.isEmpty(token)) {
                                    //成功获取到登录token
                                    MyApplication.mPreferenceProvider.setUId(userId);
                                    MyApplication.mPreferenceProvider.setToken(token);
                                    MyApplication.mPreferenceProvider.setMobile(mobile);
                                    finish();
                                }else {
                                    showToast(ValuesUtils.getStringValues(mContext,R.string.no_get_user_info));
                                }
                            }else {
                                showToast(msg);
                            }
                        }

                    }

                    @Override
                    public void onError(int code, String message) {
                        // Concatenating with "" turns a null message into the text "null" rather
                        // than passing null to showToast.
                        showToast(""+message);
                    }

                    @Override
                    public void onFailure(Call call, IOException e) {
                        showToast(ValuesUtils.getStringValues(mContext,R.string.system_error));
                    }
                });
    }
}
