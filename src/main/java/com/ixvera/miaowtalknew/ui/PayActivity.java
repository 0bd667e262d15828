/*
 * Lets the user pick WeChat Pay or Alipay, asks the server for an order and hands it to the chosen
 * payment SDK. A tap on the pay button runs goPay with the selected payTypeFlag, and the server's
 * data field becomes either a WeChat PayReq or an Alipay order string. WeChat outcomes return
 * through the listener registered with PayListenerUtils and through a "weixinpay" local broadcast
 * that closes the page. Alipay runs on a worker thread and reports back through mHandler. A
 * successful payment from either SDK shows a toast, logs an analytics event and finishes the
 * activity.
 */
package com.ixvera.miaowtalknew.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alipay.sdk.app.PayTask;
import com.ixvera.commoncore.utils.JSONUtils;
import com.ixvera.commoncore.utils.StringUtils;
import com.ixvera.commoncore.utils.ToastUtils;
import com.ixvera.miaowtalknew.MyApplication;
import com.ixvera.miaowtalknew.R;
import com.ixvera.miaowtalknew.api.NetUrlUtils;
import com.ixvera.miaowtalknew.base.BaseActivity;
import com.ixvera.miaowtalknew.data.AuthResult;
import com.ixvera.miaowtalknew.data.PayResult;
import com.ixvera.miaowtalknew.data.WeiChatOrderInfo;
import com.ixvera.miaowtalknew.http.BaseCallBack;
import com.ixvera.miaowtalknew.http.BaseOkHttpClient;
import com.ixvera.miaowtalknew.utils.PayListenerUtils;
import com.ixvera.miaowtalknew.utils.PayResultListener;
import com.ixvera.miaowtalknew.utils.ValuesUtils;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * 支付界面
 */
public class PayActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Sent to the server as the payType parameter and kept in payTypeFlag; the two values pick
     * which branch of goPay handles the order.
     */
    public static final int WEIXIN_PAY = 1;
    public static final int ALI_PAY = 2;


    private RelativeLayout rlWeixin, rlAlipay;
    private ImageView ivSelectWeixin, ivSelectAli;
    private ImageView iv_back;
    private TextView tvPay;

    /**
     * Starts on WeChat to match the selected icon and the button text set in initView.
     */
    private int payTypeFlag = WEIXIN_PAY;
    /**
     * Held as one instance so that onDestroy unregisters the same receiver that onCreate
     * registered.
     */
    private final LocalReceiver localReceiver = new LocalReceiver();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_pay;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This registration is paired with the unregistration in onDestroy.
        registerLocalBroadcast();
        // Adds the WeChat result listener before any order can be placed from the pay button.
        initPayListener();
    }
    /**
     * 弹出对话
     *
     * @param context
     * @param message
     */
    private static void showAlert(Context context, String message) {
        // Shows the alert with no dismiss callback.
        showAlert(context, message, null);
    }

    /**
     * 弹出对话
     *
     * @param context
     * @param message
     * @param onDismiss
     */
    private static void showAlert(Context context, String message, DialogInterface.OnDismissListener onDismiss) {
        // The confirm button has no click handler, so tapping it only closes the dialog, which
        // then runs onDismiss if one was given.
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(R.string.confirm, null)
                .setOnDismissListener(onDismiss)
                .show();
    }
    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        rlWeixin = findViewById(R.id.rl_weixin);
        rlAlipay = findViewById(R.id.rl_alipay);
        ivSelectWeixin = findViewById(R.id.iv_select_weixin);
        ivSelectAli = findViewById(R.id.iv_select_ali);
        iv_back = findViewById(R.id.iv_pay_back);
        tvPay = findViewById(R.id.tv_pay);

        rlWeixin.setOnClickListener(this);
        rlAlipay.setOnClickListener(this);
        tvPay.setOnClickListener(this);
        iv_back.setOnClickListener(this);

        // This initial state mirrors the WEIXIN_PAY default of payTypeFlag.
        ivSelectWeixin.setImageResource(R.drawable.icon_select);
        ivSelectAli.setImageResource(R.drawable.icon_pay_no_select);

        tvPay.setText(mContext.getResources().getString(R.string.select_weixin_pay));

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_pay_back:
                finish();
                break;
            // Each option click updates the flag, swaps the two check icons and changes the pay
            // button text, keeping all three in step.
            case R.id.rl_weixin://微信支付
                payTypeFlag = WEIXIN_PAY;
                ivSelectWeixin.setImageResource(R.drawable.icon_select);
                ivSelectAli.setImageResource(R.drawable.icon_pay_no_select);
                tvPay.setText(mContext.getResources().getString(R.string.select_weixin_pay));
                break;
            case R.id.rl_alipay://支付宝支付
                payTypeFlag = ALI_PAY;
                ivSelectWeixin.setImageResource(R.drawable.icon_pay_no_select);
                ivSelectAli.setImageResource(R.drawable.icon_select);
                tvPay.setText(mContext.getResources().getString(R.string.select_ali_pay));
                break;
            case R.id.tv_pay:
                // Both supported types take the same path because goPay reads the type itself; any
                // other flag value would place no order.
                if (payTypeFlag == WEIXIN_PAY) {
                    goPay();
                }
                if (payTypeFlag == ALI_PAY) {
                    goPay();
                }
                break;
        }
    }

    private void initPayListener() {
        // Handles results for the WeChat flow only; Alipay results are handled in mHandler.
        PayListenerUtils.getInstance(this).addListener(new PayResultListener() {
            @Override
            public void onPaySuccess() {
                showToast(ValuesUtils.getStringValues(mContext, R.string.pay_success));
                // The amount reported is the same string resource sent as the money parameter in
                // goPay, not a value returned by the server.
                sendPaySuccessfullEvent("WeChat",mContext.getResources().getString(R.string.amount_of_money));
                finish();
            }

            @Override
            public void onPayError() {
                showToast(ValuesUtils.getStringValues(mContext, R.string.pay_failed));
            }

            @Override
            public void onPayCancel() {
                showToast(ValuesUtils.getStringValues(mContext, R.string.pay_failed));
            }
        });
    }

    /**
     * 支付
     */
    private void goPay() {

        // The option chosen at the tap; switching while the order is on its way changes nothing.
        final int payType = payTypeFlag;

        // Requests an order for the fixed amount in the amount_of_money resource. The reply body
        // is JSON with code, msg and data fields, and code "1" means the order was created.
        BaseOkHttpClient.newBuilder()
                .url(NetUrlUtils.MOBILEPAY_PAY)
                .addParam("money", mContext.getResources().getString(R.string.amount_of_money))
                .addParam("payType", payType)
                .get()
                .build().enqueue(mContext, new BaseCallBack<String>() {
            @Override
            public void onSuccess(String bean) {
                // An empty body ends here with no message to the user.
                if (!StringUtils.isEmpty(bean)) {
                    String code = JSONUtils.getNoteJson(bean, "code");
                    String msg = JSONUtils.getNoteJson(bean, "msg");
                    if ("1".equals(code)) {
                        if (payType == WEIXIN_PAY) {
                            // For WeChat, data is a JSON object parsed into WeiChatOrderInfo; for
                            // Alipay, data is passed on as the ready-made order string.
                            String data = JSONUtils.getNoteJson(bean, "data");
                            if (!StringUtils.isEmpty(data)) {
                                WeiChatOrderInfo payBean = JSONUtils.jsonString2Bean(data, WeiChatOrderInfo.class);
                                weiChatPay(payBean);
                            } else {
                                showToast(ValuesUtils.getStringValues(mContext, R.string.request_fail));
                            }
                        }
                        if (payType == ALI_PAY) {
                            String aliPayInfo = JSONUtils.getNoteJson(bean, "data");
                            if (!StringUtils.isEmpty(aliPayInfo)) {
                                aliPay(aliPayInfo);
                            } else {
                                showToast(ValuesUtils.getStringValues(mContext, R.string.request_fail));
                            }
                        }
                    } else {
                        // Any code other than "1" shows the server's msg text.
                        showToast(msg);
                    }
                }

            }

            @Override
            public void onFailure(Call call, IOException e) {
                // Covers a network failure before any reply, which differs from the empty or
                // rejected replies handled above.
                showToast(ValuesUtils.getStringValues(mContext, R.string.system_error));
            }

            @Override
            public void onError(int code, String msg) {

            }
        });
    }

    /**
     * 微信支付
     *
     * @param order
     */
    private void weiChatPay(WeiChatOrderInfo order) {
        // The app id comes from the server's order, so the same id is used both to register with
        // WeChat and inside the request.
        IWXAPI msgApi = WXAPIFactory.createWXAPI(this, order.getAppid());
        // 将该app注册到微信
        msgApi.registerApp(order.getAppid());
        PayReq request = new PayReq();
        request.appId = order.getAppid();
        request.partnerId = order.getPartnerid();
        request.prepayId = order.getPrepayid();
        request.packageValue = order.getPackageX();
        request.nonceStr = order.getNoncestr();
        // Concatenating with an empty string turns the timestamp into the String that PayReq
        // expects; for example, a numeric 12345 becomes "12345".
        request.timeStamp = "" + order.getTimestamp();
        request.sign = order.getSign();
        // Hands the request to the WeChat app; this method neither waits for nor reads a result.
        msgApi.sendReq(request);
    }

    /**
     * 支付宝支付
     *
     * @param aliPayInfo
     */
    private void aliPay(final String aliPayInfo) {

        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // payV2 blocks until the Alipay flow ends, which is why it runs on this worker
                // thread rather than on the main thread.
                PayTask alipay = new PayTask(PayActivity.this);
                Map<String, String> result = alipay.payV2(aliPayInfo, true);
                Message msg = Message.obtain();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                // The result map must not update views from this thread, so it is posted to
                // mHandler tagged with SDK_PAY_FLAG.
                mHandler.sendMessage(msg);
            }
        };
        // 在子线程中发起支付，结果通过 mHandler 回到主线程
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * These are values for Message.what that tell handleMessage whether msg.obj holds a payment
     * result map or an authorization result map.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_AUTH_FLAG = 2;
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        ToastUtils.show(mContext, ValuesUtils.getStringValues(mContext, R.string.pay_success));
                        sendPaySuccessfullEvent("AliPay",mContext.getResources().getString(R.string.amount_of_money));
                        finish();
                    } else {
                        // Any status other than "9000" shows the pay_cancel alert and keeps the
                        // page open.
                        showAlert(PayActivity.this, ValuesUtils.getStringValues(mContext, R.string.pay_cancel));
                    }
                    break;
                }
                case SDK_AUTH_FLAG: {
                    @SuppressWarnings("unchecked")
                    AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
                    String resultStatus = authResult.getResultStatus();
                    // resultStatus 为“9000”且 result_code 为“200”时视为授权成功
                    if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
                        showAlert(PayActivity.this, getString(R.string.auth_success) + authResult);
                    } else {
                        // 其他状态值则为授权失败
                        showAlert(PayActivity.this, getString(R.string.auth_failed) + authResult);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Launches the page with no extras, so neither the amount nor the payment type is passed in.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, PayActivity.class);
        context.startActivity(intent);
    }

    /**
     * 收到 weixinpay 广播后关闭支付页面
     */
    public class LocalReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any broadcast with the weixinpay action closes the page, whatever the intent
            // carries.
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * LocalBroadcastManager is used, so only broadcasts sent inside this app's process reach the
     * receiver.
     */
    private void registerLocalBroadcast() {
        LocalBroadcastManager localBroadcast = LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("weixinpay");
        localBroadcast.registerReceiver(localReceiver, intentFilter);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this call the manager would keep a reference to the receiver, and through it to
        // the finished activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(localReceiver);
    }

    /**
     * Records the Umeng "__finish_payment" event; item holds the payment method label and amount
     * holds the money string.
     */
    private void sendPaySuccessfullEvent(String payType_paySuccess_event, String amount_of_money_paySuccess_event) {
        Map<String, String> map_paySuccess = new HashMap<>();
        // The user key and the order key are both filled from the stored mobile number.
        map_paySuccess.put("userid", MyApplication.mPreferenceProvider.getMobile());
        map_paySuccess.put("orderid", MyApplication.mPreferenceProvider.getMobile());
        map_paySuccess.put("item", payType_paySuccess_event); // 支付方式（AliPay——支付宝支付，WeChat——微信支付）
        map_paySuccess.put("amount", amount_of_money_paySuccess_event); // 金额
        MobclickAgent.onEvent(mContext, "__finish_payment", map_paySuccess);
    }
}
