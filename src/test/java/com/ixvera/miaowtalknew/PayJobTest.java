/*
 * Checks the VIP pay screen under Robolectric: choosing WeChat Pay or Alipay, starting each
 * payment, and how PayActivity reacts to the results that come back. A WeChat result is delivered
 * by launching WXPayEntryActivity with a PayResp in its intent (weChatAnswers), after which the
 * pay screen is expected to toast and, on success, finish. An Alipay result is handed straight to
 * the screen's private handler. The helpers from AccountJobsTest open screens, click and wait, and
 * the countdowns started while registering are ended after each test.
 */
package com.ixvera.miaowtalknew;

import static com.ixvera.miaowtalknew.AccountJobsTest.await;
import static com.ixvera.miaowtalknew.AccountJobsTest.click;
import static com.ixvera.miaowtalknew.AccountJobsTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ixvera.miaowtalknew.ui.PayActivity;
import com.ixvera.miaowtalknew.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Pay for VIP with WeChat Pay or Alipay. */
@RunWith(RobolectricTestRunner.class)
public class PayJobTest {

    @BeforeClass
    public static void backend() {
        TestBackend.get();
    }

    @After
    public void endCountdowns() throws Exception {
        AccountJobsTest.stopCountdowns();
    }

    /**
     * Returns the drawable resource id that the ImageView's current image was created from, so
     * that selection state can be compared by resource id.
     */
    static int icon(PayActivity a, int id) {
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void payWithAlipayAndWeChat() throws Exception {
        // Paying needs a registered, logged-in account.
        AccountJobsTest.register(AccountJobsTest.newMobile(), "pw");
        final PayActivity a = open(PayActivity.class, null);
        TextView pay = a.findViewById(R.id.tv_pay);
        // WeChat starts out selected: its tick icon shows and the pay button names it.
        assertEquals(R.drawable.icon_select, icon(a, R.id.iv_select_weixin));
        assertEquals("微信支付", pay.getText().toString());
        click(a, R.id.rl_alipay);
        assertEquals(R.drawable.icon_select, icon(a, R.id.iv_select_ali));
        assertEquals(R.drawable.icon_pay_no_select, icon(a, R.id.iv_select_weixin));
        assertEquals("支付宝支付", pay.getText().toString());
        // The Alipay attempt ends in a dialog with the cancelled message; the dialog only appears
        // after the order request, so it is awaited.
        click(a, R.id.tv_pay);
        await(() -> ShadowDialog.getLatestDialog() != null);
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("支付已取消", ((TextView) d.findViewById(android.R.id.message)).getText().toString());
        // The dialog is dismissed before switching back to WeChat.
        d.dismiss();

        click(a, R.id.rl_weixin);
        assertEquals(R.drawable.icon_select, icon(a, R.id.iv_select_weixin));
        assertEquals("微信支付", pay.getText().toString());
        click(a, R.id.tv_pay);
        // The order's app id comes from the server; the served SDK then refuses: no WeChat here.
        await(() -> logged("createWXAPI, appId = wxbackendstandin") && logged("sendReq failed"));
        // The failed WeChat request leaves the pay screen open.
        assertFalse(a.isFinishing());
    }

    static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Searches every captured log message for the text as a substring; items with no
            // message are skipped.
            if (item.msg != null && item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** The intent WeChat opens the app's wxapi.WXPayEntryActivity with, carrying a PayResp. */
    static void weChatAnswers(int errCode) {
        // errCode is the only field set; toBundle writes the response into the extras that the
        // entry activity reads.
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        String content = "weixin://sendresp";
        Intent intent = new Intent().putExtras(extras)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", Build.SDK_INT)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, Build.SDK_INT, "com.tencent.mm"));
        // The entry activity must finish itself after handling the result. Idling the looper then
        // runs whatever it posted, before the caller checks toasts.
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class, intent).setup().get();
        assertTrue(entry.isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
    }

    static int closeReceivers() throws Exception {
        // Reads LocalBroadcastManager's private action map by reflection and counts the receivers
        // registered for the "weixinpay" action, giving 0 when the action has none.
        Field actions = LocalBroadcastManager.class.getDeclaredField("mActions");
        actions.setAccessible(true);
        List<?> list = ((Map<String, List<?>>) actions.get(LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()))).get("weixinpay");
        return list == null ? 0 : list.size();
    }

    @Test
    public void payResultBranches() throws Exception {
        // A destroyed pay screen lets go of its receiver for the "weixinpay" close broadcast.
        int receivers = closeReceivers();
        // Building, setting up and destroying a screen must leave the count unchanged, which shows
        // that its receiver was unregistered.
        Robolectric.buildActivity(PayActivity.class).setup().destroy();
        assertEquals(receivers, closeReceivers());
        PayActivity a = open(PayActivity.class, null);
        weChatAnswers(BaseResp.ErrCode.ERR_USER_CANCEL);
        // A cancel and a general error both give the failure toast and leave the screen open.
        assertEquals("支付失败", AccountJobsTest.toast());
        // The reset proves that the second failure toast is new rather than left over from the
        // first.
        ShadowToast.reset();
        weChatAnswers(BaseResp.ErrCode.ERR_COMM);
        assertEquals("支付失败", AccountJobsTest.toast());
        assertFalse(a.isFinishing());
        weChatAnswers(BaseResp.ErrCode.ERR_OK);
        assertEquals("支付成功", AccountJobsTest.toast());
        // Only the ERR_OK answer finishes the open pay screen.
        assertTrue(a.isFinishing());

        // Alipay: only "9000" is paid (the stand-in answers 6001, so the answer is handed in here).
        PayActivity b = open(PayActivity.class, null);
        // Posts a message with what 1 to the screen's private mHandler, carrying a map that holds
        // only resultStatus "9000". Idling the looper then makes the handler run.
        Field f = PayActivity.class.getDeclaredField("mHandler");
        f.setAccessible(true);
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "9000");
        ((Handler) f.get(b)).obtainMessage(1, result).sendToTarget();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("支付成功", AccountJobsTest.toast());
        assertTrue(b.isFinishing());
    }
}
