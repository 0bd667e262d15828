package com.ixvera.miaowtalknew.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ixvera.miaowtalknew.utils.PayListenerUtils;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat opens this screen with the result of a payment PayActivity started. errCode 0 is paid,
 * -2 cancelled by the user, anything else failed. The result goes to PayListenerUtils; a paid
 * result also sends the local broadcast "weixinpay" that closes PayActivity. Shows nothing and
 * closes itself.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // PayActivity takes the app id from each server order (WeiChatOrderInfo.getAppid()), so
        // none is known here; reading the result does not need it.
        api = WXAPIFactory.createWXAPI(this, null);
        handle(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handle(intent);
    }

    private void handle(Intent intent) {
        if (!api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            PayListenerUtils payListener = PayListenerUtils.getInstance(this);
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                payListener.notifySuccess();
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("weixinpay"));
            } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                payListener.notifyCancel();
            } else {
                payListener.notifyError();
            }
        }
        finish();
    }
}
