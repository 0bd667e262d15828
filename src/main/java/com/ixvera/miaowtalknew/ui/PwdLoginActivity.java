/*
 * Password login screen: it takes a mobile number and password, posts them to the login endpoint,
 * and on success saves the returned user id, token and mobile in
 * MyApplication.mPreferenceProvider. The "type" extra read in initData decides what happens after
 * a good login: either the screen just finishes, or it first runs the repository isPay query,
 * which may open PayActivity. Other taps go to registration, forgotten password, or the code-login
 * screen, and the type is passed on to the code-login screen.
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

public class PwdLoginActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "PwdLoginActivity";
    EditText edtPhone;
    EditText edtVCode;
    ImageView ivBack;
    TextView tvGetYanzhengma;
    RelativeLayout rlytGetYanzhengma;
    LinearLayout rlytInputInfo;
    TextView tvRegist;
    RelativeLayout rlytOptionBtn;
    RelativeLayout rlytLogin;
    TextView tvPwdLogin;
    TextView tvForgetPwd;
    /**
     * Reused for every navigation in onClick; it only holds the most recently built intent.
     */
    private Intent mIntent;
    /**
     * Caller-supplied "type" extra, which may be null; it is checked against
     * RequestCodeUtils.ENTER_LOGIN_TYPE after login and forwarded when switching login modes.
     */
    private String mStrType;
    private Repository repository;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_pwd_login;
    }

    @Override
    protected void initData() {
        mStrType = getIntent().getStringExtra("type");
        repository = new Repository(mContext);
    }

    @Override
    protected void initView() {
        edtPhone = findViewById(R.id.edt_phone);
        edtVCode = findViewById(R.id.edt_v_code);
        ivBack = findViewById(R.id.iv_back);
        tvGetYanzhengma = findViewById(R.id.tv_get_yanzhengma);
        rlytGetYanzhengma = findViewById(R.id.rlyt_get_yanzhengma);
        rlytInputInfo = findViewById(R.id.rlyt_input_info);
        tvRegist = findViewById(R.id.tv_regist);
        rlytOptionBtn = findViewById(R.id.rlyt_option_btn);
        rlytLogin = findViewById(R.id.rlyt_login);
        tvPwdLogin = findViewById(R.id.tv_pwd_login);
        tvForgetPwd = findViewById(R.id.tv_forget_pwd);
        // Only these five views get the shared click handler; the other views found above take no
        // clicks here.
        ivBack.setOnClickListener(this);
        rlytLogin.setOnClickListener(this);
        tvPwdLogin.setOnClickListener(this);
        tvRegist.setOnClickListener(this);
        tvForgetPwd.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rlyt_login:
                submitLogin();
                break;
            case R.id.tv_regist:
                mIntent = new Intent(mContext, RegisterActivity.class);
                startActivity(mIntent);
                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_forget_pwd:
                mIntent = new Intent(mContext, ForgetPwdActivity.class);
                startActivity(mIntent);
                break;
            case R.id.tv_pwd_login:
                mIntent = new Intent(mContext, VerificationCodeLoginActivity.class);
                // The type is forwarded only when it is non-empty, so an absent extra stays absent
                // on the code-login screen.
                if (!StringUtils.isEmpty(mStrType)) {
                    mIntent.putExtra("type", mStrType);
                }
                startActivity(mIntent);
                // This screen finishes after starting the code-login screen, so the two login
                // screens replace each other instead of stacking.
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * The mobile number is checked before the password; each failed check shows one toast and
     * returns without sending any request.
     */
    private void submitLogin() {
        String strMobile = edtPhone.getText().toString();
        String strPwd = edtVCode.getText().toString();
        if (StringUtils.isEmpty(strMobile)) {
            showToast(ValuesUtils.getStringValues(mContext, R.string.phone_no_empty));
            return;
        }
        if (StringUtils.isEmpty(strPwd)) {
            showToast(ValuesUtils.getStringValues(mContext, R.string.pwd_no_empty));
            return;
        }
        BaseOkHttpClient.newBuilder()
                .url(NetUrlUtils.USE_LOGIN)
                .addParam("mobile", strMobile)
                .addParam("password", strPwd)
                .post()
                .build().enqueue(mContext, new BaseCallBack<String>(){

            @Override
            public void onSuccess(String result) {
                // An empty body gets the local login_fail toast; any non-empty body gets the
                // server "msg" toast, whatever its code.
                if (!StringUtils.isEmpty(result)) {
                    String code = JSONUtils.getNoteJson(result, "code");
                    String msg = JSONUtils.getNoteJson(result, "msg");
                    showToast(msg);
                    // Only the string code "1" counts as success; for example, a body with
                    // "code":"0" shows its msg and leaves the screen open.
                    if ("1".equals(code)) {
                        String data = JSONUtils.getNoteJson(result, "data");
                        // The token sits at data.token, while id and mobile sit one level deeper,
                        // at data.user.id and data.user.mobile.
                        String user = JSONUtils.getNoteJson(data, "user");
                        String token = JSONUtils.getNoteJson(data, "token");
                        String id = JSONUtils.getNoteJson(user, "id");
                        String mobile = JSONUtils.getNoteJson(user, "mobile");
                        // Preferences are written only when a token came back; without one the
                        // screen stays open even on code "1".
                        if (!StringUtils.isEmpty(token)) {
                            MyApplication.mPreferenceProvider.setUId(id);
                            MyApplication.mPreferenceProvider.setToken(token);
                            MyApplication.mPreferenceProvider.setMobile(mobile);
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
            public void onError(int code, String msg) {
                // String concatenation turns a null msg into the text "null" rather than throwing.
                showToast("" + msg);
            }

            @Override
            public void onFailure(Call call, IOException e) {
                showToast(ValuesUtils.getStringValues(mContext, R.string.system_error));
            }
        });
    }

    /**
     * Reads back the token saved moments earlier in submitLogin, so it must run only after those
     * preference writes.
     */
    private void isPay() {
        String token = MyApplication.mPreferenceProvider.getToken();
        repository.isPay(token)
                .compose(RxSchedulersHelper.toMain()).subscribe(new RxProgressDialogObserver<ResponseBean<String>>(mContext, true) {
            @Override
            protected void success(ResponseBean<String> bean) {
             // Code 0 only closes the screen; any other code opens PayActivity first. Either way
             // this login screen is finished.
             if ( bean.getCode() == 0){
                 finish();
             }else {
                 PayActivity.start(mContext);
                 finish();
             }
            }
            @Override
            protected void error(String message) {
                // On error or timeout the login stays saved, but the screen stays open with a
                // system_error toast.
                Log.e("aaaa",message);
                showToast(ValuesUtils.getStringValues(mContext, R.string.system_error));
            }

            @Override
            protected void timeOut() {
                showToast(ValuesUtils.getStringValues(mContext, R.string.system_error));
            }
        });
    }
}
