/*
 * Exercises VideoShooting2Activity's cat and person recording phases, the album pick into the cut
 * screen, and music selection with playback. It also checks the recording time limits, roll back
 * and delete, failing compiled cat videos, and the terms popup. setUp builds a fresh activity for
 * each test, closes the NvsStreamingContext and deletes output videos and month files, so no test
 * sees another's results. Recording is driven by clicks and looper time, while face landmarks are
 * pushed into the capture effect's callback by reflection. The Media provider answers both video
 * and audio queries from the static ROW map, which each test fills before registering it.
 */
package com.ixvera.miaowtalknew.ui;

import static android.media.MediaMetadataRetriever.METADATA_KEY_DURATION;
import static android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT;
import static android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixvera.miaowtalknew.R;
import com.ixvera.miaowtalknew.TestBackend;
import com.ixvera.miaowtalknew.config.SystemDir;
import com.ixvera.miaowtalknew.data.MusicInfo;
import com.ixvera.miaowtalknew.utils.AudioPlayer;
import com.meicam.sdk.NvsARFaceContext;
import com.meicam.sdk.NvsStreamingContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Recording the cat and the person, the album pick, picking music, and their rules. */
@RunWith(RobolectricTestRunner.class)
public class ShootingTest {
    /**
     * These are the compiled outputs the activity writes. setUp registers 6 s of 720x1280 metadata
     * for both and deletes any old files.
     */
    private static final String CAT = SystemDir.DIR_COMPILE_CAT_VIDEO + "/cat_android.mp4";
    private static final String PERSON = SystemDir.DIR_COMPILE_PERSON_VIDEO + "/people_android.mp4";
    /**
     * Holds the one row Media returns, keyed by column name. It is static and shared, so tests
     * clear it before filling it.
     */
    private static final Map<String, Object> ROW = new LinkedHashMap<>();
    /**
     * Records every data source ShadowMediaPlayer is asked about, in order.
     * recordCatThenPersonPhase uses it to show that two sound effects differ.
     */
    private final List<DataSource> played = new ArrayList<>();
    private ActivityController<VideoShooting2Activity> controller;
    private Activity act;

    /** MediaStore stand-in: one row, for the video pick and the audio list alike. */
    public static class Media extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Returns one row for any query. With a projection, columns missing from ROW come back
         * null; without one, all of ROW's columns appear in insertion order.
         */
        @Override public Cursor query(Uri u, String[] proj, String s, String[] a, String o) {
            String[] cols = proj != null ? proj : ROW.keySet().toArray(new String[0]);
            MatrixCursor c = new MatrixCursor(cols);
            Object[] values = new Object[cols.length];
            for (int i = 0; i < cols.length; i++) values[i] = ROW.get(cols[i]);
            c.addRow(values);
            return c;
        }
        /**
         * Type lookups and writes change nothing, returning null or 0.
         */
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() {
        TestBackend.get();
        // Closing the context means this test starts from a new NvsStreamingContext rather than
        // one left over from the previous test.
        NvsStreamingContext.close();
        for (String path : new String[]{CAT, PERSON}) {
            ShadowMediaMetadataRetriever.addMetadata(path, METADATA_KEY_DURATION, "6000");
            ShadowMediaMetadataRetriever.addMetadata(path, METADATA_KEY_VIDEO_WIDTH, "720");
            ShadowMediaMetadataRetriever.addMetadata(path, METADATA_KEY_VIDEO_HEIGHT, "1280");
        }
        // Every prepared source is appended to played and reports a 60000 ms duration with no
        // preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            played.add(ds);
            return new ShadowMediaPlayer.MediaInfo(60000, 0);
        });
        // Deleting these makes the exists() and toast checks in each test reflect only that test's
        // work.
        for (String path : new String[]{CAT, PERSON, SystemDir.DIR_MONTH_FILE + "/catMonth.json",
                SystemDir.DIR_MONTH_FILE + "/personMonth.json"}) {
            new File(path).delete();
        }
        // The controller is kept so albumPickOpensCutScreen can drive pause, stop and resume.
        controller = Robolectric.buildActivity(VideoShooting2Activity.class).setup();
        act = controller.get();
        idle(0);
    }

    @Test
    public void recordCatThenPersonPhase() throws Exception {
        // Flash turns on. Switching the camera selects device 1 with the flash button disabled,
        // and switching again returns to device 0.
        click(R.id.iv_flash_lamp);
        assertTrue(NvsStreamingContext.getInstance().isFlashOn());
        click(R.id.iv_camera);
        assertEquals(1, field(NvsStreamingContext.getInstance(), "captureDevice"));
        assertFalse(view(R.id.iv_flash_lamp).isEnabled());
        click(R.id.iv_camera);
        assertEquals(0, field(NvsStreamingContext.getInstance(), "captureDevice"));
        // Two taps on the sound effect button must play two different sources.
        click(R.id.llyt_ximaoyinxiao);
        click(R.id.llyt_ximaoyinxiao);
        assertEquals(2, played.size());
        assertNotEquals(played.get(0), played.get(1));

        // A 6 s clip without a face is refused with no_cat_mouth. A 1 s clip with a face then
        // brings the total to 00:07, and finishing succeeds.
        record(6000, false);
        click(R.id.iv_finish);
        assertEquals(act.getString(R.string.no_cat_mouth), ShadowToast.getTextOfLatestToast());
        record(1000, true);
        assertEquals("00:07", text(R.id.tv_time));
        catFinish();
        // The cat month JSON starts with a time-0 entry. After that the phase switches: the mouth
        // button shows, the record button reads shot_person_face, and capture moves to device 1.
        String json = new String(Files.readAllBytes(new File(SystemDir.DIR_MONTH_FILE, "catMonth.json").toPath()), "UTF-8");
        assertTrue(json, json.startsWith("[{\"time\":0,\"mouth\":[\"{"));
        assertTrue(new File(CAT).exists());
        assertEquals(View.VISIBLE, view(R.id.tv_mouth).getVisibility());
        assertEquals(act.getString(R.string.shot_person_face), text(R.id.tv_stop_video));
        assertEquals(1, field(NvsStreamingContext.getInstance(), "captureDevice"));
    }

    @Test
    public void recordPersonOpensEditor() throws Exception {
        // The cat phase is finished first; the guide VideoView then holds the cat output path.
        record(5000, true);
        catFinish();
        VideoView guide = act.findViewById(R.id.video_view);
        assertEquals(CAT, shadowOf(guide).getVideoPath());
        ImageView voice = act.findViewById(R.id.iv_voice);
        // The voice button toggles between icon_voice2 and icon_voice.
        click(R.id.iv_voice);
        assertEquals(R.drawable.icon_voice2, shadowOf(voice.getDrawable()).getCreatedFromResId());
        click(R.id.iv_voice);
        assertEquals(R.drawable.icon_voice, shadowOf(voice.getDrawable()).getCreatedFromResId());
        click(R.id.iv_flash_lamp);
        assertFalse(NvsStreamingContext.getInstance().isFlashOn());
        // the guide ends during a clip without a face: the mouth check keeps the person phase
        click(R.id.tv_stop_video);
        // After 3 s of recording with no landmark, the guide's completion listener is fired by
        // hand. The toast, the absence of any started activity and the unchanged label show that
        // the phase held.
        idle(3000);
        assertEquals(ShadowVideoView.START, shadowOf(guide).getCurrentVideoState());
        shadowOf(guide).getOnCompletionListener().onCompletion(null);
        idle(2000);
        assertEquals(act.getString(R.string.no_cat_person), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(act).getNextStartedActivity());
        assertEquals(act.getString(R.string.shot_person_face), text(R.id.tv_stop_video));
        // a clip with a face, finished while recording
        click(R.id.tv_stop_video);
        idle(0);
        landmark();
        idle(3000);
        // Finishing during a take with a landmark starts VideoEditActivity with both videos and
        // both month files as extras. It also leaves a non-empty person month file and shows the
        // album button again.
        click(R.id.iv_finish);
        idle(2000);
        Intent edit = shadowOf(act).getNextStartedActivity();
        assertEquals(VideoEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(CAT, edit.getStringExtra("catVideoPath"));
        assertEquals(PERSON, edit.getStringExtra("personVideoPath"));
        assertEquals(SystemDir.DIR_MONTH_FILE + "/catMonth.json", edit.getStringExtra("catVideoJson"));
        assertEquals(SystemDir.DIR_MONTH_FILE + "/personMonth.json", edit.getStringExtra("personVideoJson"));
        assertTrue(new File(SystemDir.DIR_MONTH_FILE, "personMonth.json").length() > 0);
        assertEquals(View.VISIBLE, view(R.id.tv_album).getVisibility());
    }

    @Test
    public void albumPickOpensCutScreen() throws Exception {
        // An empty temp file whose path becomes the DATA column returned for the picked URI.
        File video = File.createTempFile("album", ".mp4");
        ROW.clear();
        ROW.put(MediaStore.Video.Media.DATA, video.getPath());
        // Registers Media under authority "media", the authority of MediaStore URIs, so the
        // activity's resolver query reaches it.
        Robolectric.setupContentProvider(Media.class, "media");
        click(R.id.tv_album);
        Intent pick = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The activity is paused and stopped before the result arrives and resumed after it. Once
        // resumed it must hold exactly two capture effects.
        controller.pause().stop();
        shadowOf(act).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "1")));
        Intent cut = shadowOf(act).getNextStartedActivity();
        controller.restart().start().resume();
        idle(0);
        assertEquals("one face and one beauty effect after resumes", 2,
                ((List<?>) field(NvsStreamingContext.getInstance(), "captureFx")).size());
        assertEquals(CutVideoActivity.class.getName(), cut.getComponent().getClassName());
        assertEquals(video.getPath(), cut.getStringExtra("videoPath"));
        assertEquals(CutVideoActivity.TYPE_CUT_CAT, cut.getIntExtra("type", -1));
        // A cut result carrying the cat path moves the screen to the person phase and loads that
        // path into the guide.
        shadowOf(act).receiveResult(cut, Activity.RESULT_OK,
                new Intent().putExtra("videoPath", CAT).putExtra("mouthFile", "m.json"));
        idle(0);
        assertEquals(View.VISIBLE, view(R.id.tv_mouth).getVisibility());
        assertEquals(CAT, shadowOf((VideoView) act.findViewById(R.id.video_view)).getVideoPath());
    }

    @Test
    public void pickedMusicPlaysAndComesBack() throws Exception {
        File song = File.createTempFile("song", ".mp3");
        ROW.clear();
        // ROW now answers the audio list with a title, a path and a 60 s duration.
        ROW.put(MediaStore.Audio.Media.TITLE, "Meow song");
        ROW.put(MediaStore.Audio.Media.DATA, song.getPath());
        ROW.put(MediaStore.Audio.Media.DURATION, 60000L);
        Robolectric.setupContentProvider(Media.class, "media");
        record(5000, true);
        catFinish();
        click(R.id.tv_music);
        Intent pick = shadowOf(act).getNextStartedActivity();
        // The music picker is built from the intent the shooting screen started.
        SelectMusicActivity music = Robolectric.buildActivity(SelectMusicActivity.class, pick).setup().get();
        RecyclerView list = music.findViewById(R.id.music_rv);
        idle(0);
        assertEquals(View.GONE, music.findViewById(R.id.view_no_data).getVisibility());
        assertEquals("Meow song", ((TextView) list.getChildAt(0).findViewById(R.id.tv_music_title)).getText().toString());
        // Tapping the same row plays, then pauses, then plays again.
        for (boolean expected : new boolean[]{true, false, true}) {
            list.getChildAt(0).performClick();
            idle(0);
            assertEquals(expected, playing());
        }
        // tv_use returns the chosen MusicInfo under select_music. Feeding it back to the shooting
        // screen starts playback.
        music.findViewById(R.id.tv_use).performClick();
        assertTrue(music.isFinishing());
        Intent result = shadowOf(music).getResultIntent();
        MusicInfo chosen = (MusicInfo) result.getSerializableExtra("select_music");
        assertEquals(song.getPath(), chosen.getFilePath());
        shadowOf(act).receiveResult(pick, Activity.RESULT_OK, result);
        assertTrue(playing());
        // Music keeps playing while a take records and stops when recording stops.
        click(R.id.tv_stop_video);
        idle(1000);
        assertTrue(playing());
        click(R.id.tv_start_video);
        idle(0);
        assertFalse(playing());
        // 完成 while a clip with a face records: the music stops before the editor opens
        click(R.id.tv_stop_video);
        idle(0);
        landmark();
        idle(4000);
        // Music is playing 4 s into the take; finishing stops it at once, and it stays stopped
        // after the editor starts.
        assertTrue(playing());
        click(R.id.iv_finish);
        assertFalse(playing());
        idle(2000);
        assertEquals(VideoEditActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
        assertFalse(playing());
    }

    @Test
    public void finishShowsFromMinTimeAndRecordingStopsAtMax() throws Exception {
        // Finish appears only once 5 s are recorded: it is hidden at 4900 ms and shown at 5000 ms.
        click(R.id.tv_stop_video);
        idle(4900);
        assertEquals(View.GONE, view(R.id.iv_finish).getVisibility());
        idle(100);
        assertEquals(View.VISIBLE, view(R.id.iv_finish).getVisibility());
        // Another 10 s passes the 15 s cap. Recording stops at 00:15 and the engine is back in
        // capture preview. With no face seen, the check gives no_cat_mouth and the screen stays in
        // the cat phase.
        idle(10000);
        idle(0);
        assertEquals("00:15", text(R.id.tv_time));
        assertEquals(NvsStreamingContext.STREAMING_ENGINE_STATE_CAPTUREPREVIEW,
                NvsStreamingContext.getInstance().getStreamingEngineState());
        assertEquals(act.getString(R.string.no_cat_mouth), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, view(R.id.tv_stop_video).getVisibility());
        assertEquals(View.GONE, view(R.id.tv_mouth).getVisibility());
    }

    @Test
    public void rollBackRetotalsAndDeleteClearsAfterConfirm() throws Exception {
        // Two 3 s clips reach 6 s, so finish shows. One roll back leaves 3 s and hides it again.
        record(3000, false);
        record(3000, false);
        assertEquals(View.VISIBLE, view(R.id.iv_finish).getVisibility());
        click(R.id.iv_roll_back);
        assertEquals("00:03", text(R.id.tv_time));
        assertEquals(View.GONE, view(R.id.iv_finish).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.iv_roll_back).getVisibility());
        // a clip stopped before the first duration report: the bar keeps the 3 s clip after its roll back
        record(0, false);
        click(R.id.iv_roll_back);
        assertEquals("00:03", text(R.id.tv_time));
        // The progress bar's private mProgress is in ms. It reads 3000 after the zero-length clip
        // is removed and 0 after the last one, when roll back also hides.
        assertEquals(3000, field(view(R.id.record_progress), "mProgress"));
        click(R.id.iv_roll_back);
        assertEquals("00:00", text(R.id.tv_time));
        assertEquals(0, field(view(R.id.record_progress), "mProgress"));
        assertEquals(View.GONE, view(R.id.iv_roll_back).getVisibility());

        record(2000, false);
        // Delete opens a confirm popup, and cancel keeps the 2 s. Back is consumed (returns true)
        // while the popup shows and leaves it open.
        click(R.id.iv_delete);
        PopupWindow pop = shadowOf(act.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        pop.getContentView().findViewById(R.id.tv_cancel).performClick();
        assertEquals("00:02", text(R.id.tv_time));
        assertTrue(act.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(pop.isShowing());
        // Confirming clears all clips without closing the screen. Window alpha is back to 1.0, and
        // the album button shows again.
        pop.getContentView().findViewById(R.id.tv_sure).performClick();
        idle(0);
        assertFalse(pop.isShowing());
        assertFalse(act.isFinishing());
        assertEquals(1.0f, act.getWindow().getAttributes().alpha, 0f);
        assertEquals("00:00", text(R.id.tv_time));
        assertEquals(View.GONE, view(R.id.iv_delete).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.tv_album).getVisibility());
    }

    @Test
    public void unreadableOrShortCompiledCatVideoKeepsCatPhase() throws Exception {
        // Drops all metadata, so the first finish has no duration to read for CAT.
        ShadowMediaMetadataRetriever.reset();
        record(5000, true);
        // Each case pairs a duration to register (null for none) with the expected toast's string
        // name: no duration, 500 ms, then 6000 ms, which still ends in dispose_faild.
        String[][] cases = {{null, "read_video_info_faild"}, {"500", "video_duan"}, {"6000", "dispose_faild"}};
        for (String[] c : cases) {
            if (c[0] != null) {
                ShadowMediaMetadataRetriever.addMetadata(CAT, METADATA_KEY_DURATION, c[0]);
            }
            catFinish();
            // Looks the string up by name, so the cases table can hold names instead of ids.
            int id = act.getResources().getIdentifier(c[1], "string", act.getPackageName());
            assertEquals(act.getString(id), ShadowToast.getTextOfLatestToast());
            assertEquals(View.GONE, view(R.id.tv_mouth).getVisibility());
            assertFalse(new File(SystemDir.DIR_MONTH_FILE, "catMonth.json").exists());
            // In every case the mouth button stays hidden, no month file appears and the dialog is
            // closed.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
    }

    /** At start: the terms popup with both links; 不同意 closes, 同意 is kept for later starts. */
    @Test
    public void termsPopupAtStartUntilAgreed() {
        // The first round taps cancel and the second taps submit. Each round builds a new activity
        // to see whether the popup returns.
        for (int tap : new int[]{R.id.tv_cancel, R.id.tv_submit}) {
            PopupWindow pop = shadowOf(act.getApplication()).getLatestPopupWindow();
            assertTrue(pop.isShowing());
            Spanned title = (Spanned) ((TextView) pop.getContentView().findViewById(R.id.tv_title)).getText();
            assertEquals(2, title.getSpans(0, title.length(), ClickableSpan.class).length);
            pop.getContentView().findViewById(tap).performClick();
            assertFalse(pop.isShowing());
            // Cancel finishes the activity; submit does not.
            assertEquals(tap == R.id.tv_cancel, act.isFinishing());
            act = Robolectric.buildActivity(VideoShooting2Activity.class).setup().get();
            idle(0);
            // After cancel the new activity shows a new popup. After submit no new popup is made,
            // so the latest one is still the old one.
            assertEquals(tap == R.id.tv_cancel, pop != shadowOf(act.getApplication()).getLatestPopupWindow());
        }
    }

    // ---- helpers ----

    /** Records one clip of ms; with face, landmarks arrive from behind the licence check. */
    private void record(long ms, boolean face) throws Exception {
        // tv_stop_video starts a take and tv_start_video ends it. The idle(0) lets capture start
        // before a landmark is sent.
        click(R.id.tv_stop_video);
        idle(0);
        if (face) {
            landmark();
        }
        idle(ms);
        click(R.id.tv_start_video);
        idle(0);
    }

    private void catFinish() {
        click(R.id.iv_finish);
        idle(2000);
    }

    /**
     * Takes the arFaceContext of the capture effects, the last one if several have it. It then
     * calls that context's landmark callback with one point pair.
     */
    private static void landmark() throws Exception {
        Object face = null;
        for (Object fx : (List<?>) field(NvsStreamingContext.getInstance(), "captureFx")) {
            if (field(fx, "arFaceContext") != null) {
                face = field(fx, "arFaceContext");
            }
        }
        assertNotNull(face);
        ((NvsARFaceContext.NvsARFaceContextLandmarkCallback) field(face, "landmarkCallback"))
                .notifyObjectLandmark(new float[]{1f, 2f}, 1, 0, 0);
    }

    /**
     * Reads AudioPlayer's private MediaPlayer; a null player counts as not playing.
     */
    private boolean playing() throws Exception {
        android.media.MediaPlayer player =
                (android.media.MediaPlayer) field(AudioPlayer.getInstance(act), "mediaPlayer");
        return player != null && player.isPlaying();
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField searches only the owner's own class, so inherited fields are not found
        // here.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    private void click(int id) {
        // performClick returns true only when a click listener ran, so the assertion fails for a
        // view that has none.
        assertTrue(view(id).performClick());
    }

    private View view(int id) {
        return act.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private static void idle(long ms) {
        // Runs every task already due, then advances the clock by ms when it is positive, so
        // idle(0) only flushes pending work.
        ShadowLooper.idleMainLooper();
        if (ms > 0) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        }
    }
}
