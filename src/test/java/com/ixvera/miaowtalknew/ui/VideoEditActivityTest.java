/*
 * Robolectric tests drive the video editor end to end: each test writes clip files and mouth-track
 * JSON, launches the editor through its start method from a host activity, and waits for the
 * progress overlay to hide before checking the mixed timeline, pay prompts, voice effects,
 * playback, saving and leaving. Helpers read private editor fields by reflection, use the
 * streaming engine singleton and the application's latest popup, and poll the main looper until a
 * condition holds. Tests that need a logged-in or paid user register an account over HTTP with
 * TestBackend and put its token into the app preferences.
 */
package com.ixvera.miaowtalknew.ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.ixvera.miaowtalknew.MyApplication;
import com.ixvera.miaowtalknew.R;
import com.ixvera.miaowtalknew.TestBackend;
import com.ixvera.miaowtalknew.config.RequestCodeUtils;
import com.ixvera.miaowtalknew.config.SystemDir;
import com.ixvera.miaowtalknew.data.MouthInfo;
import com.meicam.sdk.NvsAudioClip;
import com.meicam.sdk.NvsStreamingContext;
import com.meicam.sdk.NvsTimeline;
import com.meicam.sdk.NvsVideoClip;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.File;
import java.io.InputStream;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Callable;

import javax.xml.parsers.DocumentBuilderFactory;

/** The editor: mix, pay prompts, voice effects, play, save, back. */
@RunWith(RobolectricTestRunner.class)
public class VideoEditActivityTest {

    /**
     * Calls TestBackend.get() once before any test, so the shared backend instance exists before
     * the editor or register() first needs it.
     */
    @BeforeClass
    public static void backend() {
        TestBackend.get();
    }

    @Test
    public void mixThenPayThenPlayVoiceAndSave() throws Exception {
        // Cat clip of 2000 ms with its mouth at (360, 640), the centre of its 720 x 1280 frame.
        ActivityController<VideoEditActivity> c = openEditor(2000, 360, 640);
        VideoEditActivity a = c.get();

        // Unpaid, no login: save shows the pay prompt, its confirm leads to login.
        a.findViewById(R.id.tv_save).performClick();
        // No token is set yet, so confirming the pay prompt must start the login screen rather
        // than the pay screen.
        confirmPayPrompt();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(PwdLoginActivity.class.getName(), next.getComponent().getClassName());

        // Back from logging in and paying: the editor asks the server again on resume.
        String token = register();
        // The token and the paid mark must both be set before the pause and resume below, because
        // mIsPay only turns true after the editor asks again on resume.
        MyApplication.mPreferenceProvider.setToken(token);
        TestBackend.get().markPaid(token);
        c.pause().resume();
        until(() -> field(a, "mIsPay"));

        a.findViewById(R.id.playLayout).performClick();
        assertEquals(NvsStreamingContext.STREAMING_ENGINE_STATE_PLAYBACK, engine().getStreamingEngineState());

        // Drag the bar to its middle: playback goes on from there.
        SeekBar bar = a.findViewById(R.id.playSeekBar);
        // Padding left plus half the track width between the paddings gives the bar's middle; the
        // touch y of 5 only needs to fall inside the bar.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) / 2f;
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 5, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 5, 0));
        NvsTimeline timeline = field(a, "mTimeline");
        // Timeline times are in microseconds (1880 ms is 1880000), so the 40000 tolerance is one
        // 40 ms mouth frame around half the duration.
        assertEquals(timeline.getDuration() / 2, engine().getTimelineCurrentPosition(timeline), 40000);
        assertEquals(NvsStreamingContext.STREAMING_ENGINE_STATE_PLAYBACK, engine().getStreamingEngineState());

        a.findViewById(R.id.rb_change_voice).performClick();
        // Picking item 1 and then item 2 leaves only one effect name, so a new voice choice
        // replaces the old one instead of adding to it.
        clickItem(a, R.id.rv_change_voice, 1);
        clickItem(a, R.id.rv_change_voice, 2);
        List<String> voiceFx = field(field(a, "mFxAudioClip"), "fxNames");
        assertEquals(Collections.singletonList("Male Voice"), voiceFx);
        // Item 0 clears every voice effect from the audio clip.
        clickItem(a, R.id.rv_change_voice, 0);
        assertTrue(voiceFx.isEmpty());

        // The listing is taken before saving so that the difference afterwards counts exactly the
        // one mix file this save wrote.
        List<String> before = mixFiles();
        a.findViewById(R.id.tv_save).performClick();
        // Saving runs asynchronously; polling until the activity finishes also drives the main
        // looper the save posts back to.
        until(a::isFinishing);
        List<String> after = mixFiles();
        after.removeAll(before);
        assertEquals(1, after.size());
        assertEquals(RequestCodeUtils.START_VIDEO_EDIT_RESULT_CODE, shadowOf(a).getResultCode());
    }

    @Test
    public void mixPutsStoryboardKeysOnPersonClip() throws Exception {
        // Cat 3 s with its mouth up right of centre, person 2 s (another frame size) centred.
        VideoEditActivity a = openEditor(3000, 540, 320).get();
        NvsTimeline timeline = field(a, "mTimeline");
        Object cat = timeline.getVideoTrackByIndex(0).getClipByIndex(0);
        NvsVideoClip person = timeline.getVideoTrackByIndex(1).getClipByIndex(0);
        // Only the person clip is transformed; the cat clip stays without any effect.
        assertTrue(((List<?>) field(cat, "fxList")).isEmpty());
        List<?> fx = field(person, "fxList");
        assertEquals(1, fx.size());
        assertEquals("Storyboard", field(fx.get(0), "name"));
        Map<String, Object> values = field(fx.get(0), "values");
        assertEquals(Boolean.TRUE, values.get("No Background"));

        // Both clips and the voice cut to the mouths' common span: last frame 1960 - 80 ms.
        assertEquals(1880000, person.getTrimOut() - person.getTrimIn());
        // The cat's trim starts at zero, so its trim out alone equals the span.
        assertEquals(1880000, ((NvsVideoClip) cat).getTrimOut());
        assertEquals(person.getTrimOut(), ((NvsAudioClip) field(a, "mFxAudioClip")).getTrimOut());

        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader((String) values.get("Description String"))));
        // clipDuration is the same span as the trims, written in milliseconds.
        assertEquals("1880", ((Element) doc.getElementsByTagName("track").item(0)).getAttribute("clipDuration"));
        NodeList animations = doc.getElementsByTagName("animation");
        for (int i = 0; i < animations.getLength(); i++) {
            Element animation = (Element) animations.item(i);
            NodeList keys = animation.getElementsByTagName("key");
            assertTrue(animation.getAttribute("paramName"), keys.getLength() > 0);
            String value = ((Element) keys.item(keys.getLength() - 1)).getAttribute("value");
            switch (animation.getAttribute("paramName")) {
                case "region": // the person's 13 mouth points, centred in its own frame
                    // 13 points give 26 coordinates; the first person point is at x = 540 - 108 =
                    // 432, and (432 - 540) / 540 = -0.2 relative to the half frame width.
                    assertEquals(26, value.split(",").length);
                    assertEquals(-0.2, Double.parseDouble(value.split(",")[0]), 1e-3);
                    break;
                case "transX": // person mouth centre (0, 0) moved onto the cat's (0.5, 0.5) in 720 x 1280
                    // The cat mouth is 540 - 360 = 180 pixels right of the frame centre, which is
                    // 0.5 of the half width of 360.
                    assertEquals(180, Double.parseDouble(value), 1e-2);
                    break;
                case "transY":
                    // The cat mouth is 640 - 320 = 320 pixels above the centre, so the positive
                    // value means upwards.
                    assertEquals(320, Double.parseDouble(value), 1e-2);
                    break;
                case "scaleX": // equal mouth widths relative to each frame, times 1.2
                    // Cat mouth width 144 / 720 = 0.2 equals person width 216 / 1080 = 0.2, so
                    // only the 1.2 factor remains.
                    assertEquals(1.2, Double.parseDouble(value), 1e-3);
                    break;
                case "rotationZ":
                    assertEquals(0, Double.parseDouble(value), 1e-3);
                    break;
                default:
                    break;
            }
        }
    }

    /** Person mouths from 400 ms: clips and voice run [400, 400 + clipDuration]; the label shows that length. */
    @Test
    public void mixFromLaterMouthKeepsItsLength() throws Exception {
        // Person mouth frames start at 400 ms, so 1480 = 1880 - 400 ms of common span remains.
        VideoEditActivity a = openEditor(Robolectric.buildActivity(Activity.class).setup().get(), 3000, 540, 320, 400).get();
        NvsTimeline timeline = field(a, "mTimeline");
        NvsVideoClip cat = timeline.getVideoTrackByIndex(0).getClipByIndex(0);
        NvsVideoClip person = timeline.getVideoTrackByIndex(1).getClipByIndex(0);
        String story = (String) ((Map<?, ?>) field(((List<?>) field(person, "fxList")).get(0), "values")).get("Description String");
        assertTrue(story, story.contains("clipDuration=\"1480\""));
        assertEquals(400000, person.getTrimIn());
        assertEquals(1880000, person.getTrimOut());
        assertEquals(1880000, cat.getTrimOut());
        assertEquals(1880000, ((NvsAudioClip) field(a, "mFxAudioClip")).getTrimOut());
        // The 1.48 s span is shown as whole seconds, so the label reads 00:01.
        assertEquals("00:01", ((TextView) a.findViewById(R.id.totalDuration)).getText().toString());
    }

    @Test
    public void unpaidTapsPromptAndBackAsks() throws Exception {
        // Opened from the shooting screen, as the app does.
        ActivityController<VideoShooting2Activity> shooting = Robolectric.buildActivity(VideoShooting2Activity.class).setup();
        // Hosting on the shooting screen lets the last part check that its camera preview survives
        // the editor's destruction.
        ActivityController<VideoEditActivity> c = openEditor(shooting.get(), 2000, 360, 640, 0);
        shooting.pause().stop();
        VideoEditActivity a = c.get();
        // Touching the picture while unpaid shows the pay prompt and must not start playback.
        View picture = a.findViewById(R.id.draw_rect);
        picture.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        picture.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        dismissPayPrompt();
        assertFalse(engine().getStreamingEngineState() == NvsStreamingContext.STREAMING_ENGINE_STATE_PLAYBACK);

        SeekBar bar = a.findViewById(R.id.playSeekBar);
        // An unpaid user cannot seek: the bar springs back to 0 and the prompt appears.
        bar.setProgress(50);
        assertEquals(0, bar.getProgress());
        dismissPayPrompt();

        clickItem(a, R.id.rv_filter, 0);
        dismissPayPrompt();
        a.findViewById(R.id.rb_change_voice).performClick();
        clickItem(a, R.id.rv_change_voice, 1);
        dismissPayPrompt();
        // The cancelled voice choice leaves the audio clip without any effect.
        assertTrue(((List<?>) field(field(a, "mFxAudioClip"), "fxNames")).isEmpty());

        // Logged in but unpaid: save's prompt leads to paying.
        MyApplication.mPreferenceProvider.setToken(register());
        a.findViewById(R.id.tv_save).performClick();
        confirmPayPrompt();
        assertEquals(PayActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // Back asks; cancel stays, confirm leaves with the editor's result.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The warning is the latest popup after Back; the delete button below shows this same
        // instance again, which isShowing checks.
        PopupWindow warn = popup();
        assertEquals(a.getString(R.string.no_save_is_exit), ((TextView) warn.getContentView().findViewById(R.id.tv_content)).getText().toString());
        warn.getContentView().findViewById(R.id.tv_cancel).performClick();
        assertFalse(a.isFinishing());
        a.findViewById(R.id.iv_delete).performClick();
        assertTrue(warn.isShowing());
        warn.getContentView().findViewById(R.id.tv_sure).performClick();
        assertTrue(a.isFinishing());
        assertEquals(RequestCodeUtils.START_VIDEO_EDIT_RESULT_CODE, shadowOf(a).getResultCode());

        // The shooting screen comes back before the editor is destroyed: its camera preview stays on.
        c.pause();
        // The editor's intent and result code are delivered as if the editor returned to the
        // shooting screen.
        shadowOf(shooting.get()).receiveResult(a.getIntent(), shadowOf(a).getResultCode(), null);
        shooting.restart().start().resume();
        // The editor is destroyed only after the shooting screen resumed, and engine() returns the
        // one shared context both screens use, so its state must still reach capture preview.
        c.stop().destroy();
        until(() -> engine() != null && engine().getStreamingEngineState() == NvsStreamingContext.STREAMING_ENGINE_STATE_CAPTUREPREVIEW);
    }

    // ---- helpers ----

    /** Opens the editor on a cat clip of catMs with its mouth at (x, y) and a 2 s person clip. */
    static ActivityController<VideoEditActivity> openEditor(long catMs, float x, float y) throws Exception {
        // A plain setup Activity serves as host, and the person mouth is found from 0 ms.
        return openEditor(Robolectric.buildActivity(Activity.class).setup().get(), catMs, x, y, 0);
    }

    /** The same, with the person's mouth first found at personFrom ms. */
    static ActivityController<VideoEditActivity> openEditor(Activity host, long catMs, float x, float y, long personFrom) throws Exception {
        // The person mouth radius 108 in a 1080 wide frame keeps the same width ratio as the cat's
        // 72 in 720, which is what gives the scale of 1.2.
        VideoEditActivity.start(host, video(catMs, 720, 1280), video(2000, 1080, 1920),
                mouths(true, 0, catMs, x, y, 72), mouths(false, personFrom, 2000, 540, 960, 108));
        // start only issues an intent from the host; the shadow hands it back so the editor can be
        // built with the same extras.
        Intent intent = shadowOf(host).getNextStartedActivity();
        ActivityController<VideoEditActivity> c = Robolectric.buildActivity(VideoEditActivity.class, intent).setup();
        View overlay = c.get().findViewById(R.id.rlyt_progress);
        // The overlay hides once mixing is done, so every caller sees a finished timeline.
        until(() -> overlay.getVisibility() == View.GONE);
        return c;
    }

    /**
     * Writes a small temp file and registers duration, width and height for its path with the
     * shadow metadata retriever, so the editor reads these values without a real decoder.
     */
    static String video(long ms, int width, int height) throws Exception {
        File file = File.createTempFile("clip", ".mp4");
        Files.write(file.toPath(), new byte[]{0, 0, 0, 24});
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(ms));
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, String.valueOf(width));
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, String.valueOf(height));
        return file.getPath();
    }

    /** The detector's output: one mouth per 40 ms from ms from on, 5 points for a cat, 13 for a person. */
    static String mouths(boolean cat, long from, long ms, float x, float y, float r) throws Exception {
        List<MouthInfo> frames = new ArrayList<>();
        // From 0 to 2000 ms this makes frames at 0, 40, up to 1960 ms, 50 in all; a from of 400
        // drops the first 10.
        for (long t = from; t < ms; t += 40) {
            List<String> p = new ArrayList<>();
            if (cat) {
                // Cat points: mouth top at y - r, halfway at y - r / 2, the centre, then left and
                // right at x - r and x + r.
                p.addAll(Arrays.asList(pt(x, y - r), pt(x, y - r / 2), pt(x, y), pt(x - r, y), pt(x + r, y)));
            } else {
                for (int i = 0; i < 12; i++) {
                    // Angles start at pi and step back by 30 degrees, tracing an ellipse of half
                    // width r and half height r / 2 from the left corner; the first point is (x -
                    // r, y).
                    double angle = Math.PI - 2 * Math.PI * i / 12;
                    p.add(pt(x + (float) (r * Math.cos(angle)), y - (float) (r / 2 * Math.sin(angle))));
                }
                // The thirteenth point is the mouth centre.
                p.add(pt(x, y));
            }
            frames.add(new MouthInfo(t, p));
        }
        File file = File.createTempFile(cat ? "cat" : "person", ".json");
        Files.write(file.toPath(), new Gson().toJson(frames).getBytes("UTF-8"));
        return file.getPath();
    }

    private static String pt(float x, float y) {
        // Points are written as "{x,y}" strings, the form MouthInfo holds them in.
        return "{" + x + "," + y + "}";
    }

    /**
     * Polls for up to 10 s, each round advancing the main looper by 50 ms and sleeping 5 ms so
     * background threads can make progress; a condition still false at the deadline fails the
     * test.
     */
    static void until(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > deadline) fail("timed out");
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object owner, String name) throws Exception {
        // Walks up the class chain so fields declared in a superclass are found too; only when no
        // class declares the name is NoSuchFieldException thrown.
        for (Class<?> k = owner.getClass(); k != null; k = k.getSuperclass()) {
            try {
                Field f = k.getDeclaredField(name);
                f.setAccessible(true);
                return (T) f.get(owner);
            } catch (NoSuchFieldException ignored) {
            }
        }
        throw new NoSuchFieldException(name);
    }

    static NvsStreamingContext engine() {
        return NvsStreamingContext.getInstance();
    }

    /**
     * Returns the most recent popup the application showed, so each check must come right after
     * the action that opened its popup.
     */
    static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** The pay prompt is up: confirm it. */
    static void confirmPayPrompt() {
        PopupWindow pop = popup();
        assertTrue(pop.isShowing());
        // The text check makes sure the popup is the pay prompt and not the exit warning.
        assertEquals(pop.getContentView().getContext().getString(R.string.vip_all_effects),
                ((TextView) pop.getContentView().findViewById(R.id.tv_content)).getText().toString());
        pop.getContentView().findViewById(R.id.tv_sure).performClick();
        assertFalse(pop.isShowing());
    }

    /**
     * Unlike confirmPayPrompt, this does not check the prompt's text, only that a popup is showing
     * before cancelling it.
     */
    static void dismissPayPrompt() {
        PopupWindow pop = popup();
        assertTrue(pop.isShowing());
        pop.getContentView().findViewById(R.id.tv_cancel).performClick();
    }

    static void clickItem(Activity a, int listId, int position) throws Exception {
        RecyclerView list = a.findViewById(listId);
        // Waits for the list to lay out enough item views; position is a child view index, and the
        // click goes to each item's ll_filter view.
        until(() -> list.getChildCount() > position);
        list.getChildAt(position).findViewById(R.id.ll_filter).performClick();
    }

    static List<String> mixFiles() {
        String[] names = new File(SystemDir.DIR_COMPILE_MIX_VIDEO).list();
        // list() returns null when the directory does not exist yet; a mutable list is always
        // returned so callers can removeAll.
        return names == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(names));
    }

    /** A new account on the backend stand-in, as the register screen makes it; returns its token. */
    static String register() throws Exception {
        // 10000000 plus a value below 89999999 is always eight digits, giving an eleven digit
        // number starting with 139.
        String mobile = "139" + (10000000 + new Random().nextInt(89999999));
        String api = TestBackend.get().baseUrl() + "/maozui-boot/api/v1/";
        call(api + "sms/aliSend?event=register&mobile=" + mobile);
        // The backend keeps the code it sent per mobile and event, so the test reads it instead of
        // receiving an SMS.
        String code = TestBackend.get().sentCode(mobile, "register");
        Map<?, ?> data = (Map<?, ?>) call(api + "user/register?event=register&password=pw123456&mobile=" + mobile + "&captcha=" + code).get("data");
        return (String) data.get("token");
    }

    private static Map<?, ?> call(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            // The whole body is read first and parsed as JSON into a Map; register() takes its
            // token from the "data" entry.
            return new Gson().fromJson(new String(readAll(in), "UTF-8"), Map.class);
        }
    }

    private static byte[] readAll(InputStream in) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] b = new byte[4096];
        // Copies in 4096 byte chunks until read returns -1 at end of stream.
        for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
        return out.toByteArray();
    }
}
