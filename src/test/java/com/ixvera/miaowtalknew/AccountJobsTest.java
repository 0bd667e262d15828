/*
 * Drives account flows through the real login, registration, password and settings screens under
 * Robolectric, with network answers coming from the shared TestBackend. The static helpers open an
 * activity, type into fields, click views and poll with await, which advances the main looper
 * until a condition holds; the other test classes import these helpers. sendCode reads each SMS
 * code back from the backend and records the screen in counting, so stopCountdowns can end the
 * countdown after each test. Most tests first call register, which leaves a fresh account logged
 * in with its token stored in MyApplication.mPreferenceProvider.
 */
package com.ixvera.miaowtalknew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvera.miaowtalknew.ui.ForgetPwdActivity;
import com.ixvera.miaowtalknew.ui.PayActivity;
import com.ixvera.miaowtalknew.ui.PwdLoginActivity;
import com.ixvera.miaowtalknew.ui.PwdModifyActivity;
import com.ixvera.miaowtalknew.ui.RegisterActivity;
import com.ixvera.miaowtalknew.ui.SettingActivity;
import com.ixvera.miaowtalknew.ui.VerificationCodeLoginActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;

/** Logging in, registering, forgotten and changed passwords, and logging out, through the screens against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * Starts the shared backend, which sets the server property, before any test in the class
     * opens a screen.
     */
    @BeforeClass
    public static void backend() {
        TestBackend.get();
    }

    /** Runs the main looper in small steps until cond holds (network answers come from other threads). */
    public static void await(Callable<Boolean> cond) throws Exception {
        // A condition that is already true returns without idling. Otherwise the wait fails with
        // "timed out" after 15 s, and each round idles 10 ms of looper time, then sleeps 5 ms of
        // real time so that background request threads can post their answers.
        long end = System.currentTimeMillis() + 15000;
        while (!cond.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(5);
        }
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static String newMobile() {
        // Builds an 11-digit number that starts with 139: nextInt gives 0 to 99,999,999, padded
        // with zeros to 8 digits, so 42 becomes "13900000042". Each call draws a new number, so
        // each test registers a fresh account.
        return "139" + String.format("%08d", new Random().nextInt(100000000));
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume, so its views and listeners
        // exist when this returns; the intent may be null.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /**
     * Screens whose SMS countdown may still be running; sendCode adds to it and stopCountdowns
     * empties it.
     */
    private static final List<Activity> counting = new ArrayList<>();

    @After
    public void endCountdowns() throws Exception {
        // Runs after every test, passed or failed, so no countdown outlives the test that started
        // it.
        stopCountdowns();
    }

    /**
     * Each "get code" starts a 60 s countdown thread that posts to the main looper; it is ended
     * (count 0, looper left alone until the thread is gone) so it posts into no later test.
     */
    static void stopCountdowns() throws Exception {
        // Gives up after 5 s without failing. Each pass sets the private int field count of every
        // recorded screen to 0 by reflection, which throws NoSuchFieldException for a screen that
        // lacks that field.
        long end = System.currentTimeMillis() + 5000;
        while (countdownRunning() && System.currentTimeMillis() < end) {
            for (Activity a : counting) {
                Field count = a.getClass().getDeclaredField("count");
                count.setAccessible(true);
                count.setInt(a, 0);
            }
            Thread.sleep(50);
        }
        // The looper is idled only once the threads are gone, so any message they posted last runs
        // here and not in the next test.
        counting.clear();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean countdownRunning() {
        // Any live thread with a frame in a method named run, in a class under the ui package,
        // counts as a running countdown. Nested and anonymous classes count too, because their
        // names share that prefix.
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().startsWith("com.ixvera.miaowtalknew.ui.") && frame.getMethodName().equals("run")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Presses "get code", waits until the send succeeded (the button is disabled) and returns the
     * code that the phone got: the server's answer does not hold it.
     */
    static String sendCode(final Activity a, String mobile, String event) throws Exception {
        // The screen is recorded before the click, so its countdown is stopped even if the wait
        // below times out.
        counting.add(a);
        click(a, R.id.rlyt_get_yanzhengma);
        // A disabled button is the only sign of success the test reads. The code itself comes from
        // the backend's record for this mobile and this event name, such as "register" or
        // "changePwd".
        await(() -> !a.findViewById(R.id.rlyt_get_yanzhengma).isEnabled());
        return TestBackend.get().sentCode(mobile, event);
    }

    static String token() {
        return MyApplication.mPreferenceProvider.getToken();
    }

    /** Registering as a user does it; leaves the new account logged in. */
    static void register(String mobile, String pwd) throws Exception {
        // Fills in phone, code and password and ticks the agreement box, which must show the
        // checked icon because registering is refused without it. It then waits until the screen
        // finishes itself.
        final RegisterActivity a = open(RegisterActivity.class, null);
        type(a, R.id.edt_phone, mobile);
        type(a, R.id.edt_v_code, sendCode(a, mobile, "register"));
        type(a, R.id.edt_pwd, pwd);
        click(a, R.id.rlyt_select_protocol);
        assertEquals(R.mipmap.icon_checked,
                shadowOf(((ImageView) a.findViewById(R.id.iv_select_state)).getDrawable()).getCreatedFromResId());
        click(a, R.id.rlyt_register);
        await(a::isFinishing);
    }

    @Test
    public void registerWithSmsCode() throws Exception {
        String mobile = newMobile();
        register(mobile, "pw1");
        // Success is checked three ways: the success toast, the mobile saved in preferences and a
        // non-empty token.
        assertEquals("注册成功", toast());
        assertEquals(mobile, MyApplication.mPreferenceProvider.getMobile());
        assertTrue(token().length() > 0);
    }

    @Test
    public void passwordLoginFromEditorOpensPay() throws Exception {
        String mobile = newMobile();
        register(mobile, "pw1");
        // Clearing the token logs the new account out, so the login below has to produce a new
        // token.
        MyApplication.mPreferenceProvider.setToken("");
        final PwdLoginActivity a = open(PwdLoginActivity.class,
                new Intent().putExtra("type", "videoEdit"));
        type(a, R.id.edt_phone, mobile);
        // On this screen the password is typed into the field with id edt_v_code.
        type(a, R.id.edt_v_code, "pw1");
        click(a, R.id.rlyt_login);
        await(a::isFinishing);
        assertEquals(PayActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(token().length() > 0);
    }

    @Test
    public void smsLoginReachedFromPasswordLoginKeepsPayCheck() throws Exception {
        String mobile = newMobile();
        register(mobile, "pw1");
        MyApplication.mPreferenceProvider.setToken("");
        PwdLoginActivity pwd = open(PwdLoginActivity.class, new Intent().putExtra("type", "videoEdit"));
        // The tv_pwd_login view switches to SMS login. Its started intent is opened as is, and the
        // test expects PayActivity to follow the SMS login as well.
        click(pwd, R.id.tv_pwd_login);
        Intent next = shadowOf(pwd).getNextStartedActivity();
        assertEquals(VerificationCodeLoginActivity.class.getName(), next.getComponent().getClassName());
        final VerificationCodeLoginActivity a = open(VerificationCodeLoginActivity.class, next);
        type(a, R.id.edt_phone, mobile);
        type(a, R.id.edt_v_code, sendCode(a, mobile, "login"));
        click(a, R.id.rlyt_login);
        await(a::isFinishing);
        assertEquals("登录成功", toast());
        assertEquals(PayActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void forgotPasswordThenLoginWithNewOne() throws Exception {
        String mobile = newMobile();
        register(mobile, "old");
        final ForgetPwdActivity a = open(ForgetPwdActivity.class, null);
        type(a, R.id.edt_phone_num, mobile);
        type(a, R.id.edt_v_code, sendCode(a, mobile, "forget"));
        type(a, R.id.edt_input_new_pwd, "new");
        type(a, R.id.edt_input_new_pwd_1, "new");
        click(a, R.id.rlyt_save);
        await(a::isFinishing);
        // A password reset leaves the app logged out with an empty token, so logging in with the
        // new password must produce a fresh token.
        assertEquals("", token());
        final PwdLoginActivity login = open(PwdLoginActivity.class, null);
        type(login, R.id.edt_phone, mobile);
        type(login, R.id.edt_v_code, "new");
        click(login, R.id.rlyt_login);
        await(login::isFinishing);
        assertTrue(token().length() > 0);
    }

    @Test
    public void changePasswordFromSettingsOldOneCheckedByServer() throws Exception {
        String mobile = newMobile();
        register(mobile, "old");
        SettingActivity s = open(SettingActivity.class, null);
        // While logged in, the option row shows the log-out label and the password row opens
        // PwdModifyActivity rather than login.
        assertEquals("退出登录", ((TextView) s.findViewById(R.id.tv_opts)).getText().toString());
        click(s, R.id.rl_modify_password);
        Intent next = shadowOf(s).getNextStartedActivity();
        assertEquals(PwdModifyActivity.class.getName(), next.getComponent().getClassName());
        final PwdModifyActivity a = open(PwdModifyActivity.class, next);
        type(a, R.id.edt_v_code, sendCode(a, mobile, "changePwd"));
        // The wrong old password passes the screen's local checks and is refused by the server,
        // whose toast is awaited. The same screen and code are then reused with the right old
        // password.
        type(a, R.id.edt_input_old_pwd, "wrong");
        type(a, R.id.edt_input_new_pwd, "new");
        type(a, R.id.edt_input_new_pwd_1, "new");
        click(a, R.id.rlyt_save);
        await(() -> "原密码错误".equals(toast()));
        type(a, R.id.edt_input_old_pwd, "old");
        click(a, R.id.rlyt_save);
        await(a::isFinishing);
        // A successful password change also logs the user out.
        assertEquals("", token());
    }

    @Test
    public void logOutInSettingsThenRowLeadsToLogin() throws Exception {
        register(newMobile(), "pw");
        SettingActivity s = open(SettingActivity.class, null);
        click(s, R.id.rlyt_exit_login);
        // There is no wait here: logging out finishes the screen and clears the token during the
        // click itself.
        assertTrue(s.isFinishing());
        assertEquals("", token());
        SettingActivity again = open(SettingActivity.class, null);
        assertEquals("登录", ((TextView) again.findViewById(R.id.tv_opts)).getText().toString());
        // While logged out, the same row starts PwdLoginActivity instead.
        click(again, R.id.rlyt_exit_login);
        assertEquals(PwdLoginActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void emptyFieldsAreRefusedBeforeAnyRequest() {
        // Nothing is awaited: each refusal toast appears during the click itself, so each check
        // runs before any request is made.
        PwdLoginActivity pwd = open(PwdLoginActivity.class, null);
        click(pwd, R.id.rlyt_login);
        assertEquals("手机号不能为空", toast());
        type(pwd, R.id.edt_phone, newMobile());
        click(pwd, R.id.rlyt_login);
        assertEquals("密码不能为空", toast());

        VerificationCodeLoginActivity sms = open(VerificationCodeLoginActivity.class, null);
        type(sms, R.id.edt_phone, "12345");
        click(sms, R.id.rlyt_get_yanzhengma);
        assertEquals("请输入验证码", toast());
        click(sms, R.id.rlyt_login);
        assertEquals("验证码不能为空", toast());

        RegisterActivity reg = open(RegisterActivity.class, null);
        click(reg, R.id.rlyt_register);
        assertEquals("请输入正确的手机号", toast());
        type(reg, R.id.edt_phone, newMobile());
        type(reg, R.id.edt_v_code, "1");
        type(reg, R.id.edt_pwd, "p");
        click(reg, R.id.rlyt_register);
        assertEquals("请阅读并同意用户协议", toast());
        // Two clicks turn the agreement box on and off again, which leaves the unchecked icon.
        click(reg, R.id.rlyt_select_protocol);
        click(reg, R.id.rlyt_select_protocol);
        assertEquals(R.mipmap.icon_unchecked,
                shadowOf(((ImageView) reg.findViewById(R.id.iv_select_state)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void mismatchedNewPasswordsAndWrongCodesAreRefused() throws Exception {
        String mobile = newMobile();
        register(mobile, "old");
        PwdModifyActivity modify = open(PwdModifyActivity.class, null);
        // One real code serves two attempts: first with mismatched new passwords, then altered to
        // be wrong.
        String code = sendCode(modify, mobile, "changePwd");
        type(modify, R.id.edt_v_code, code);
        type(modify, R.id.edt_input_old_pwd, "old");
        type(modify, R.id.edt_input_new_pwd, "a");
        type(modify, R.id.edt_input_new_pwd_1, "b");
        click(modify, R.id.rlyt_save);
        // The mismatch is refused locally, so its toast is checked at once; the wrong code needs
        // the server, so that toast is awaited.
        assertEquals("两次输入的新密码不一致", toast());
        type(modify, R.id.edt_input_new_pwd_1, "a");
        // Appending a digit gives a code that differs from the one sent.
        type(modify, R.id.edt_v_code, code + "9");
        click(modify, R.id.rlyt_save);
        await(() -> "验证码错误".equals(toast()));

        MyApplication.mPreferenceProvider.setToken("");
        final VerificationCodeLoginActivity sms = open(VerificationCodeLoginActivity.class, null);
        type(sms, R.id.edt_phone, mobile);
        type(sms, R.id.edt_v_code, sendCode(sms, mobile, "login") + "9");
        click(sms, R.id.rlyt_login);
        await(() -> "验证码错误".equals(toast()));
        final PwdLoginActivity pwd = open(PwdLoginActivity.class, null);
        type(pwd, R.id.edt_phone, mobile);
        type(pwd, R.id.edt_v_code, "bad");
        click(pwd, R.id.rlyt_login);
        await(() -> "密码错误".equals(toast()));
        // After all three refusals, neither login screen has finished and no token was saved.
        assertTrue(!sms.isFinishing() && !pwd.isFinishing());
        assertEquals("", token());
    }
}
