/*
 * Walks the settings area and the screens around it through real activities: cache size and
 * cleaning, the login and logout rows, language switching, video playback, about, feedback, web
 * pages and the terms popup. Before each test, reset selects Chinese, clears the token and empties
 * the long-cache folder; the backend is started once for the class. Navigation is followed by
 * taking the intent an activity started (next) and opening it with the local open helper, which
 * checks the target class and idles the main looper. Most tests reach SettingActivity the way a
 * user does, from the shooting screen's settings icon.
 */
package com.ixvera.miaowtalknew.settings;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixvera.miaowtalknew.AccountJobsTest;
import com.ixvera.miaowtalknew.MyApplication;
import com.ixvera.miaowtalknew.R;
import com.ixvera.miaowtalknew.TestBackend;
import com.ixvera.miaowtalknew.config.NormalWebViewConfig;
import com.ixvera.miaowtalknew.config.SystemDir;
import com.ixvera.miaowtalknew.ui.AboutActivity;
import com.ixvera.miaowtalknew.ui.FeedbackActivity;
import com.ixvera.miaowtalknew.ui.NormalWebViewActivity;
import com.ixvera.miaowtalknew.ui.PlayVideoActivity;
import com.ixvera.miaowtalknew.ui.PrivacyActivity;
import com.ixvera.miaowtalknew.ui.PwdLoginActivity;
import com.ixvera.miaowtalknew.ui.PwdModifyActivity;
import com.ixvera.miaowtalknew.ui.SelectLanguageActivity;
import com.ixvera.miaowtalknew.ui.SelectMusicActivity;
import com.ixvera.miaowtalknew.ui.SettingActivity;
import com.ixvera.miaowtalknew.ui.VideoShooting2Activity;
import com.ixvera.miaowtalknew.utils.FileUtils;
import com.ixvera.miaowtalknew.utils.LocalManageUtil;
import com.ixvera.miaowtalknew.widget.WornPopup;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings, language, video player, about, feedback, web page and terms popup, run through the app's own screens. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    @BeforeClass
    public static void backend() {
        TestBackend.get();
    }

    @Before
    public void reset() {
        // Index 0 shows as Chinese in settings, which the cache test asserts.
        LocalManageUtil.saveSelectLanguage(RuntimeEnvironment.getApplication(), 0);
        MyApplication.mPreferenceProvider.setToken("");
        // Wipes the long-cache folder so that no test sees files written by another.
        FileUtils.delAllFile(SystemDir.DIR_LONG_CACHE);
    }

    private static <T extends Activity> T open(Class<T> cls, Intent intent) {
        // Fails if the screen started some other class; a null intent throws NullPointerException
        // here.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        // Idles the looper so the work posted during setup has run before any assertion.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static SettingActivity settingsFromShooting() {
        // The shooting screen is only a route: its settings icon starts SettingActivity.
        VideoShooting2Activity shooting = Robolectric.buildActivity(VideoShooting2Activity.class).setup().get();
        shooting.findViewById(R.id.iv_set).performClick();
        return open(SettingActivity.class, next(shooting));
    }

    private static void write(String dir, String name, int bytes) throws IOException {
        new File(dir).mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            // Writes a file of that many zero bytes, creating any missing folders first.
            out.write(new byte[bytes]);
        }
    }

    /** Settings: cache size and clean, the rows open their screens, the login row when logged out. */
    @Test
    public void settingsShowsCacheCleansAndOpensRows() throws IOException {
        // 1 MiB plus 0.5 MiB in a nested folder makes 1,572,864 bytes, shown as "1.50MB"; this
        // works only because files in subfolders are counted.
        write(SystemDir.DIR_RECORD_VIDEO, "a.mp4", 1024 * 1024);
        write(SystemDir.DIR_DOWNLOAD_CAT_VIDEO + "/sub", "b.mp4", 512 * 1024);
        SettingActivity settings = settingsFromShooting();
        assertEquals("1.50MB", text(settings, R.id.tv_cache));
        assertEquals("中文", text(settings, R.id.tv_language));

        // Cleaning updates the label at once and empties the record folder.
        settings.findViewById(R.id.rl_clean_cache).performClick();
        assertEquals("0.00MB", text(settings, R.id.tv_cache));
        assertEquals(0, new File(SystemDir.DIR_RECORD_VIDEO).list().length);

        int[] rows = {R.id.rl_my_music, R.id.rl_language, R.id.rl_feedback, R.id.rl_about};
        Class<?>[] screens = {SelectMusicActivity.class, SelectLanguageActivity.class,
                FeedbackActivity.class, AboutActivity.class};
        // Each row must start its own screen, and that screen opens without finishing itself.
        for (int i = 0; i < rows.length; i++) {
            settings.findViewById(rows[i]).performClick();
            assertFalse(open(screens[i].asSubclass(Activity.class), next(settings)).isFinishing());
        }

        // While logged out, the option row shows the login label and the password row goes to
        // password login.
        assertEquals("登录", text(settings, R.id.tv_opts));
        settings.findViewById(R.id.rl_modify_password).performClick();
        assertEquals(PwdLoginActivity.class.getName(), next(settings).getComponent().getClassName());
    }

    /** Settings when logged in: the row reads "log out" and logs out; password opens change-password;
     *  channel GoogleStore hides both rows. */
    @Test
    public void settingsLoggedInLogsOutAndChangesPassword() {
        // Any non-empty token counts as logged in for these rows.
        MyApplication.mPreferenceProvider.setToken("token-1");
        SettingActivity settings = settingsFromShooting();
        assertEquals("退出登录", text(settings, R.id.tv_opts));
        settings.findViewById(R.id.rl_modify_password).performClick();
        assertEquals(PwdModifyActivity.class.getName(), next(settings).getComponent().getClassName());

        settings = settingsFromShooting();
        // Logging out clears the token and closes settings.
        settings.findViewById(R.id.rlyt_exit_login).performClick();
        assertEquals("", MyApplication.mPreferenceProvider.getToken());
        assertTrue(settings.isFinishing());

        // Now logged out, the same row starts PwdLoginActivity instead of logging out.
        settings = settingsFromShooting();
        assertEquals("登录", text(settings, R.id.tv_opts));
        settings.findViewById(R.id.rlyt_exit_login).performClick();
        assertEquals(PwdLoginActivity.class.getName(), next(settings).getComponent().getClassName());

        // Changes the UMENG_CHANNEL meta-data in Robolectric's package record. Settings is then
        // reopened, and both rows must be hidden.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(
                RuntimeEnvironment.getApplication().getPackageName()).applicationInfo.metaData
                .putString("UMENG_CHANNEL", "GoogleStore");
        settings = settingsFromShooting();
        assertEquals(View.GONE, settings.findViewById(R.id.rlyt_exit_login).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.rl_modify_password).getVisibility());
    }

    private static Intent chooseLanguage(SettingActivity settings, int position) {
        // Opens the language list from settings, clicks the row at position among the
        // RecyclerView's laid-out children, and returns the intent that the click started.
        settings.findViewById(R.id.rl_language).performClick();
        SelectLanguageActivity language = open(SelectLanguageActivity.class, next(settings));
        RecyclerView list = language.findViewById(R.id.rv_language);
        list.getChildAt(position).findViewById(R.id.rl_root).performClick();
        return next(language);
    }

    /** Language: English restarts into the launcher in English; 中文 brings Chinese back. */
    @Test
    public void chooseLanguageRestartsLauncherInThatLanguage() {
        // Row 1 is English, and the restart intent must carry exactly the NEW_TASK and CLEAR_TASK
        // flags.
        Intent restart = chooseLanguage(settingsFromShooting(), 1);
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags());
        // The relaunched shooting screen and the settings screen both show English strings.
        VideoShooting2Activity launcher = open(VideoShooting2Activity.class, restart);
        assertEquals("Film the cat", text(launcher, R.id.tv_stop_video));
        launcher.findViewById(R.id.iv_set).performClick();
        SettingActivity settings = open(SettingActivity.class, next(launcher));
        assertEquals("English", text(settings, R.id.tv_language));
        assertEquals("Log in", text(settings, R.id.tv_opts));

        // Row 0 brings Chinese back; chooseLanguage is given the English settings screen opened
        // above.
        launcher = open(VideoShooting2Activity.class, chooseLanguage(settings, 0));
        assertEquals("拍摄猫咪", text(launcher, R.id.tv_stop_video));
    }

    /** Video player: the player gets the path and plays on the button. */
    @Test
    public void playVideoPlaysThePathOnTap() {
        // AboutActivity serves only as a context to start the player from.
        Activity from = Robolectric.buildActivity(AboutActivity.class).setup().get();
        PlayVideoActivity.start(from, "/sdcard/MiaowTalk/mix.mp4");
        PlayVideoActivity player = open(PlayVideoActivity.class, next(from));
        ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.video_view));
        assertEquals("/sdcard/MiaowTalk/mix.mp4", video.getVideoPath());
        // Nothing plays until the button is pressed.
        assertFalse(((VideoView) player.findViewById(R.id.video_view)).isPlaying());
        player.findViewById(R.id.btn).performClick();
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
    }

    /** About shows name and version. */
    @Test
    public void aboutFromSettings() {
        SettingActivity settings = settingsFromShooting();
        settings.findViewById(R.id.rl_about).performClick();
        AboutActivity about = open(AboutActivity.class, next(settings));
        assertEquals("喵说", text(about, R.id.tv_app_name));
        assertEquals("版本 1.0", text(about, R.id.tv_version));
        // The back view finishes the about screen.
        about.findViewById(R.id.tv_back).performClick();
        assertTrue(about.isFinishing());
    }

    /** Feedback refuses empty text; each text goes to the server's file, then thanks and closes. */
    @Test
    public void feedbackFromSettingsReachesServer() throws Exception {
        // The backend keeps feedback in feedback.txt next to the cat library, in its data folder.
        // Deleting the file first leaves only this test's lines in it.
        File kept = new File(TestBackend.library("cat").getParentFile(), "feedback.txt");
        kept.delete();
        SettingActivity settings = settingsFromShooting();
        for (String words : new String[]{"", "很好玩", "more cats"}) {
            settings.findViewById(R.id.rl_feedback).performClick();
            FeedbackActivity feedback = open(FeedbackActivity.class, next(settings));
            ((EditText) feedback.findViewById(R.id.et_feedback)).setText(words);
            feedback.findViewById(R.id.tv_submit).performClick();
            // Empty text is refused at once, so the condition holds without waiting; other text
            // waits until the screen finishes after the server answers.
            AccountJobsTest.await(() -> words.isEmpty() || feedback.isFinishing());
            assertEquals(words.isEmpty() ? "请输入反馈内容" : "感谢您的反馈", ShadowToast.getTextOfLatestToast());
            assertEquals(!words.isEmpty(), feedback.isFinishing());
        }
        // Only the two non-empty texts reach the file, one line each and in order.
        assertEquals(Arrays.asList("很好玩", "more cats"), Files.readAllLines(kept.toPath()));
    }

    /** Web page: title and HTML text, or a url; the title bar hides on request. */
    @Test
    public void webPageShowsTitleAndHtmlOrUrl() {
        // With IS_HTML_TEXT true, the URL extra holds HTML, which the screen loads with
        // loadDataWithBaseURL.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NormalWebViewActivity.class)
                .putExtra(NormalWebViewConfig.TITLE, "隐私协议")
                .putExtra(NormalWebViewConfig.URL, "<p>text</p>")
                .putExtra(NormalWebViewConfig.IS_HTML_TEXT, true);
        NormalWebViewActivity page = open(NormalWebViewActivity.class, intent);
        assertEquals("隐私协议", text(page, R.id.tv_title));
        ShadowWebView web = shadowOf((android.webkit.WebView) page.findViewById(R.id.web_view));
        assertEquals("<p>text</p>", web.getLastLoadDataWithBaseURL().data);

        // A copy of the first intent switched to URL mode with the title hidden: the address is
        // loaded with loadUrl and the title bar is gone.
        intent = new Intent(intent).putExtra(NormalWebViewConfig.URL, "http://127.0.0.1/page")
                .putExtra(NormalWebViewConfig.IS_HTML_TEXT, false)
                .putExtra(NormalWebViewConfig.IS_SHOW_TITLE, false);
        page = open(NormalWebViewActivity.class, intent);
        assertEquals("http://127.0.0.1/page",
                shadowOf((android.webkit.WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
        assertEquals(View.GONE, page.findViewById(R.id.rl_title).getVisibility());
    }

    /** Terms popup: links privacy (type 1) and agreement (type 2); a button dismisses and reports. */
    @Test
    public void termsPopupLinksAndButtons() {
        VideoShooting2Activity shooting = Robolectric.buildActivity(VideoShooting2Activity.class).setup().get();
        // A one-element array lets the anonymous callback record which button was pressed.
        final String[] chosen = {null};
        WornPopup popup = new WornPopup(shooting, new WornPopup.OnWornCallback() {
            @Override
            public void cancel() {
                chosen[0] = "cancel";
            }

            @Override
            public void submit() {
                chosen[0] = "submit";
            }
        });
        // setTitle fills the title with two ClickableSpans before the popup is shown.
        popup.setTitle();
        popup.showAtLocation(shooting.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        TextView title = popup.getContentView().findViewById(R.id.tv_title);
        Spanned spanned = (Spanned) title.getText();
        ClickableSpan[] links = spanned.getSpans(0, spanned.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        // The first span covers exactly the bracketed privacy policy name.
        assertEquals("《隐私政策》", spanned.subSequence(spanned.getSpanStart(links[0]), spanned.getSpanEnd(links[0])).toString());
        for (int i = 0; i < 2; i++) {
            // Clicking link i starts PrivacyActivity with type i + 1: 1 for the privacy link and 2
            // for the agreement link.
            links[i].onClick(title);
            Intent intent = next(shooting);
            assertEquals(PrivacyActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(i + 1, intent.getIntExtra("type", 0));
        }
        // Submit both dismisses the popup and calls the callback's submit.
        popup.getContentView().findViewById(R.id.tv_submit).performClick();
        assertFalse(popup.isShowing());
        assertEquals("submit", chosen[0]);
    }
}
