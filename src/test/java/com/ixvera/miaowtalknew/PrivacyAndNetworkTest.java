/*
 * Opens PrivacyActivity for the user agreement and for the privacy policy, and checks that each
 * shows its title and the HTML that TestBackend wrote into its data folder. The page text arrives
 * from a network request, so the test uses await to poll the web view's last loadDataWithBaseURL
 * call until it appears.
 */
package com.ixvera.miaowtalknew;

import static com.ixvera.miaowtalknew.AccountJobsTest.await;
import static com.ixvera.miaowtalknew.AccountJobsTest.open;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.ixvera.miaowtalknew.ui.PrivacyActivity;
import com.ixvera.miaowtalknew.ui.RegisterActivity;
import com.ixvera.miaowtalknew.widget.TopProgressWebView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/** Privacy policy and user agreement fetched from the server. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyAndNetworkTest {

    @BeforeClass
    public static void backend() {
        TestBackend.get();
    }

    /**
     * Returns null until the screen has called loadDataWithBaseURL on its web view.
     */
    static String loaded(PrivacyActivity a) {
        ShadowWebView.LoadDataWithBaseURL data =
                shadowOf((TopProgressWebView) a.findViewById(R.id.webVi_message_details)).getLastLoadDataWithBaseURL();
        return data == null ? null : data.data;
    }

    @Test
    public void readAgreementFromRegisterAndPrivacyPolicy() throws Exception {
        RegisterActivity reg = open(RegisterActivity.class, null);
        // Clicking the agreement link on the register screen starts PrivacyActivity, and that
        // started intent is opened directly.
        reg.findViewById(R.id.rlyt_look_user_protocol).performClick();
        final PrivacyActivity agreement = open(PrivacyActivity.class, shadowOf(reg).getNextStartedActivity());
        assertEquals("用户协议", ((TextView) agreement.findViewById(R.id.tv_title)).getText().toString());
        await(() -> loaded(agreement) != null);
        assertEquals("<p>用户协议 agreement text</p>", loaded(agreement));

        // The privacy page is opened through the static start helper, where TYPE_PRIVACY selects
        // the privacy title and text.
        PrivacyActivity.start(reg, PrivacyActivity.TYPE_PRIVACY);
        final PrivacyActivity privacy = open(PrivacyActivity.class, shadowOf(reg).getNextStartedActivity());
        assertEquals("隐私政策", ((TextView) privacy.findViewById(R.id.tv_title)).getText().toString());
        await(() -> loaded(privacy) != null);
        assertEquals("<p>隐私政策 privacy text</p>", loaded(privacy));
    }
}
