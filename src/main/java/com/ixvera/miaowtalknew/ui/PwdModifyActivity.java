/*
 * Password change screen for the account whose mobile is stored in preferences: it requests an SMS
 * code for the "changePwd" event, runs a resend countdown on a background thread, then posts the
 * code with the old and new passwords. After a successful change it clears the stored token, user
 * id and mobile, then finishes. initData writes into tvAccountInfo, so it relies on initView
 * having run first. The count field is shared between the countdown thread and the UI runnables
 * that thread posts.
 */
package com.ixvera.miaowtalknew.ui;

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

public class PwdModifyActivity extends BaseActivity implements View.OnClickListener {


    TextView tvVCodeTitle;
    EditText edtVCode;
    TextView tvGetYanzhengma;
    RelativeLayout rlytGetYanzhengma;
    LinearLayout llytInputVCode;
    TextView tvNewPwd;
    EditText edtInputNewPwd;
    LinearLayout llytInputNewPwd;
    EditText edtInputNewPwd1;
    LinearLayout llytInputNewPwd1;
    RelativeLayout rlytSave;
    TextView tvTitle;
    LinearLayout llytInputOldPwd;
    EditText edtInputOldPwd;
    TextView tvOldPwdTitle;
    TextView tvAccountInfo;
    RelativeLayout rlytAccountInfo;
    ImageView ivBack;

    /**
     * Both requests send this stored mobile, not anything typed on this screen; it is the account
     * the code is sent to and the password is changed for.
     */
    private String strPhone;
    /**
     * Seconds left before the send-code button is enabled again. It is volatile because the
     * countdown thread writes it and UI-thread runnables read it.
     */
    private volatile int count = 60;
    String serverVCode;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_pwd_modify;
    }

    @Override
    protected void initData() {
        strPhone                = MyApplication.mPreferenceProvider.getMobile();
        // The stored mobile is passed through InputCheckUtil.hidePhone before it is shown in the
        // account prompt.
        tvAccountInfo.setText("请为您的账号" + InputCheckUtil.hidePhone(strPhone) + "修改密码");
    }

    @Override
    protected void initView() {
        tvVCodeTitle = findViewById(R.id.tv_v_code_title);
        edtVCode = findViewById(R.id.edt_v_code);
        tvGetYanzhengma = findViewById(R.id.tv_get_yanzhengma);
        rlytGetYanzhengma = findViewById(R.id.rlyt_get_yanzhengma);
        llytInputVCode = findViewById(R.id.llyt_input_v_code);
        tvNewPwd = findViewById(R.id.tv_new_pwd);
        edtInputNewPwd = findViewById(R.id.edt_input_new_pwd);
        llytInputNewPwd = findViewById(R.id.llyt_input_new_pwd);
        edtInputNewPwd1 = findViewById(R.id.edt_input_new_pwd_1);
        llytInputNewPwd1 = findViewById(R.id.llyt_input_new_pwd_1);
        rlytSave = findViewById(R.id.rlyt_save);
        tvTitle = findViewById(R.id.tv_title);
        llytInputOldPwd = findViewById(R.id.llyt_input_old_pwd);
        edtInputOldPwd = findViewById(R.id.edt_input_old_pwd);
        tvOldPwdTitle = findViewById(R.id.tv_old_pwd_title);
        tvAccountInfo = findViewById(R.id.tv_account_info);
        rlytAccountInfo = findViewById(R.id.rlyt_account_info);
        ivBack = findViewById(R.id.iv_back);
        rlytGetYanzhengma.setOnClickListener(this);
        rlytSave.setOnClickListener(this);
        ivBack.setOnClickListener(this);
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
            case R.id.rlyt_get_yanzhengma:
                sendVCode();
                break;
            case R.id.rlyt_save:
                submitModifyInfo();
                break;
        }
    }

    /**
     * The checks run in this order: code, old password, new password, confirmation, then equality.
     * Only the first failing check toasts; for example, new "abc" with confirmation "abd" passes
     * all empty checks and stops at pwd_error.
     */
    private void submitModifyInfo() {
        String strVCode   = edtVCode.getText().toString();
        String strOldPwd  = edtInputOldPwd.getText().toString();
        String strNewPwd  = edtInputNewPwd.getText().toString();
        String strNewPwd1 = edtInputNewPwd1.getText().toString();
        if(StringUtils.isEmpty(strVCode)){
            showToast(ValuesUtils.getStringValues(mContext,R.string.input_v_code));
            return;
        }
        if(StringUtils.isEmpty(strOldPwd)){
            showToast(ValuesUtils.getStringValues(mContext,R.string.input_old_pwd));
            return;
        }
        if(StringUtils.isEmpty(strNewPwd)){
            showToast(ValuesUtils.getStringValues(mContext,R.string.input_new_pwd));
            return;
        }
        if(StringUtils.isEmpty(strNewPwd1)){
            showToast(ValuesUtils.getStringValues(mContext,R.string.input_agin_new_pwd));
            return;
        }
        if(!strNewPwd.equals(strNewPwd1)){
            showToast(ValuesUtils.getStringValues(mContext,R.string.pwd_error));
            return;
        }
        // The "changePwd" event here matches the event sent with the SMS request in sendVCode, so
        // the server can pair this code with that request.
        BaseOkHttpClient.newBuilder()
                .url(NetUrlUtils.USER_RESET_PWD)
                .addParam("mobile",strPhone)
                .addParam("newPassword",strNewPwd)
                .addParam("oldPassword",strOldPwd)
                .addParam("captcha",strVCode)
                .addParam("event","changePwd")
                .post()
                .build().enqueue(mContext, new BaseCallBack<String>(){

            @Override
            public void onSuccess(String result) {
                // Any non-empty body shows the server "msg"; only an empty body falls back to the
                // local modify_fail text.
                if (!StringUtils.isEmpty(result)){
                    String code = JSONUtils.getNoteJson(result, "code");
                    String msg  = JSONUtils.getNoteJson(result, "msg");
                    showToast(msg);
                    // On code "1" the three stored values are set to empty strings, which ends the
                    // local session before the screen closes.
                    if("1".equals(code)){
                        MyApplication.mPreferenceProvider.setToken("");
                        MyApplication.mPreferenceProvider.setUId("");
                        MyApplication.mPreferenceProvider.setMobile("");
                        finish();
                    }
                }else {
                    showToast(ValuesUtils.getStringValues(mContext,R.string.modify_fail));
                }
            }

            @Override
            public void onError(int code, String msg) {
                showToast("" + msg);
            }

            @Override
            public void onFailure(Call call, IOException e) {
                showToast(ValuesUtils.getStringValues(mContext,R.string.system_error));
            }
        });
    }

    private void sendVCode() {
        // A missing or malformed stored mobile stops the request here, with the input_v_code toast
        // shown.
        if(StringUtils.isEmpty(strPhone) || !InputCheckUtil.checkPhoneNum(strPhone)){
            showToast(ValuesUtils.getStringValues(mContext,R.string.input_v_code));
            return;
        }
        BaseOkHttpClient.newBuilder()
                .url(NetUrlUtils.SMS_ALI_SEND)
                .addParam("event","changePwd")
                .addParam("mobile",strPhone)
                .post()
                .build().enqueue(mContext, new BaseCallBack<String>(){


            @Override
            public void onSuccess(String result) {
                if (!StringUtils.isEmpty(result)){
                    String msg = JSONUtils.getNoteJson(result, "msg");
                    String code = JSONUtils.getNoteJson(result, "code");
                    showToast(msg);
                    // The countdown starts only for code "1"; on any other code the button stays
                    // enabled and only the msg toast appears.
                    if("1".equals(code)){
                        serverVCode = JSONUtils.getNoteJson(result, "data");
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Reset on every start so that a repeated send counts down from
                                // the full 60 again.
                                count = 60;
                                // The loop also stops once the activity is destroyed, so the
                                // thread does not keep posting updates to a closed screen.
                                while (count > 0 && !isDestroyed()) {
                                    try {
                                        // Each pass sleeps about one second; the finally block
                                        // runs even if the sleep is interrupted, so the display
                                        // still advances.
                                        Thread.sleep(1000);
                                    } catch (Exception e) {
                                        // an interrupted sleep still updates the countdown below
                                    } finally {
                                        // Trace: it starts at 60 and shows 60, then 59 after the
                                        // decrement, down to 2. When count is 1 the else branch
                                        // restores the button, count drops to 0 and the loop ends,
                                        // about 60 seconds in all.
                                        if (count > 1) {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Views are only touched inside runOnUiThread,
                                                    // because this code runs on the background thread.
                                                    tvGetYanzhengma.setTextColor(getResources().getColor(R.color.assist_text_color));
                                                    tvGetYanzhengma.setText(count + ValuesUtils
                                                            .getStringValues(mContext, R.string.time_failure));
                                                }
                                            });
                                        } else {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // This is the only place in the file that enables
                                                    // the button again after the disable below.
                                                    rlytGetYanzhengma.setEnabled(true);
                                                    tvGetYanzhengma.setText(ValuesUtils
                                                            .getStringValues(mContext, R.string
                                                                    .reset_send));
                                                    tvGetYanzhengma.setTextColor(getResources().getColor(R.color.main_text_color));
                                                }
                                            });
                                        }


                                    }
                                    // The decrement runs after the UI update is posted, so the
                                    // branch test above sees the value from before this tick.
                                    count--;
                                }
                            }
                        }).start();
                        // The button is disabled just after the thread starts, so further taps
                        // cannot send another code until the countdown ends.
                        rlytGetYanzhengma.setEnabled(false);
                    }
                }
            }

            @Override
            public void onError(int code, String msg) {
                // As in the save request, a null msg is shown as the text "null".
                showToast("" + msg);
            }

            @Override
            public void onFailure(Call call, IOException e) {
                showToast(ValuesUtils.getStringValues(mContext,R.string.system_error));
            }


        });
    }
}
