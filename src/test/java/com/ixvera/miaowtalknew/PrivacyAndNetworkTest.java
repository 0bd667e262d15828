package com.ixvera.miaowtalknew;

import static com.ixvera.miaowtalknew.AccountJobsTest.await;
import static com.ixvera.miaowtalknew.AccountJobsTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.ixvera.miaowtalknew.api.NetUrlUtils;
import com.ixvera.miaowtalknew.data.PrivacyBean;
import com.ixvera.miaowtalknew.http.BaseCallBack;
import com.ixvera.miaowtalknew.http.BaseOkHttpClient;
import com.ixvera.miaowtalknew.repository.dao.Repository;
import com.ixvera.miaowtalknew.repository.domain.ResponseBean;
import com.ixvera.miaowtalknew.ui.PrivacyActivity;
import com.ixvera.miaowtalknew.ui.RegisterActivity;
import com.ixvera.miaowtalknew.widget.TopProgressWebView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/** J15 (privacy policy / user agreement) and the network layer's rules. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyAndNetworkTest {

    @BeforeClass
    public static void backend() {
        TestBackend.get();
    }

    static String loaded(PrivacyActivity a) {
        ShadowWebView.LoadDataWithBaseURL data =
                shadowOf((TopProgressWebView) a.findViewById(R.id.webVi_message_details)).getLastLoadDataWithBaseURL();
        return data == null ? null : data.data;
    }

    @Test
    public void j15ReadAgreementFromRegisterAndPrivacyPolicy() throws Exception {
        RegisterActivity reg = open(RegisterActivity.class, null);
        reg.findViewById(R.id.rlyt_look_user_protocol).performClick();
        final PrivacyActivity agreement = open(PrivacyActivity.class, shadowOf(reg).getNextStartedActivity());
        assertEquals("用户协议", ((TextView) agreement.findViewById(R.id.tv_title)).getText().toString());
        await(() -> loaded(agreement) != null);
        assertEquals("<p>用户协议 agreement text</p>", loaded(agreement));

        PrivacyActivity.start(reg, PrivacyActivity.TYPE_PRIVACY);
        final PrivacyActivity privacy = open(PrivacyActivity.class, shadowOf(reg).getNextStartedActivity());
        assertEquals("隐私政策", ((TextView) privacy.findViewById(R.id.tv_title)).getText().toString());
        await(() -> loaded(privacy) != null);
        assertEquals("<p>隐私政策 privacy text</p>", loaded(privacy));
    }

    /** Records what OkHttpManager hands back, and on which thread. */
    static class Recorder<T> extends BaseCallBack<T> {
        final List<Object> got = new ArrayList<>();

        void add(Object o) {
            assertTrue(Thread.currentThread() == android.os.Looper.getMainLooper().getThread());
            got.add(o);
        }

        @Override
        public void onFailure(Call call, IOException e) {
            add(e);
        }

        @Override
        public void onError(int code, String msg) {
            add(code);
        }

        @Override
        public void onSuccess(T response) {
            add(response);
        }
    }

    static Object send(String url, BaseCallBack<?> callBack) throws Exception {
        final Recorder<?> r = (Recorder<?>) callBack;
        BaseOkHttpClient.newBuilder().url(url).addParam("event", "login").post().build().enqueue(null, r);
        await(() -> !r.got.isEmpty());
        return r.got.get(0);
    }

    @Test
    public void okHttpManagerSuccessHttpErrorAndFailure() throws Exception {
        Object text = send(NetUrlUtils.SMS_ALI_SEND, new Recorder<String>() { });
        assertEquals("{\"code\":0,\"msg\":\"手机号或事件为空\"}", text);
        Object bean = send(NetUrlUtils.SMS_ALI_SEND, new Recorder<ResponseBean<String>>() { });
        assertEquals(0, ((ResponseBean<?>) bean).getCode());
        assertEquals("手机号或事件为空", ((ResponseBean<?>) bean).getMsg());
        assertEquals(404, send(NetUrlUtils.BASEURL + "v1/no/such", new Recorder<String>() { }));
        assertTrue(send("http://127.0.0.1:1/", new Recorder<String>() { }) instanceof IOException);
    }

    @Test
    public void responseBeanThroughRetrofit() {
        Activity a = open(Activity.class, new Intent());
        Repository repository = new Repository(a);
        ResponseBean<String> isPay = repository.isPay("nobody").blockingFirst();
        assertEquals(1, isPay.getCode());
        assertEquals("0", isPay.getData());
        ResponseBean<PrivacyBean> privacy = repository.privacy(1, 1).blockingFirst();
        assertEquals(1, privacy.getCode());
        assertTrue(privacy.getData().getContent().startsWith("%3Cp%3E"));
    }
}
