/*
 * Drives the library flow across VideoShooting2Activity, SelectVideoActivity and CutVideoActivity:
 * download, cut, then return to the shooting screen. It also covers the cut screen's trim-handle
 * rules, its refusal of short cuts and the storage permission request. Each screen is built from
 * the intent the previous one started, and results are handed back with receiveResult, so the
 * tests replay the chain of for-result calls one step at a time. Video lengths and sizes come from
 * ShadowMediaMetadataRetriever entries that video() registers per path before a screen reads that
 * path. Asynchronous work moves forward through idle and waitFor on the main looper, and library
 * files are written into the folders that TestBackend.library names.
 */
package com.ixvera.miaowtalknew.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixvera.miaowtalknew.R;
import com.ixvera.miaowtalknew.TestBackend;
import com.ixvera.miaowtalknew.adapter.VideoAdapter;
import com.ixvera.miaowtalknew.config.RequestCodeUtils;
import com.ixvera.miaowtalknew.config.SystemDir;
import com.ixvera.miaowtalknew.data.VideoBean;
import com.ixvera.miaowtalknew.widget.NvsTimelineEditor;
import com.ixvera.miaowtalknew.widget.NvsTimelineTimeSpanExt;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The server library (download → cut → back to the shooting screen) and the cut screen. */
@RunWith(RobolectricTestRunner.class)
public class CutVideoTest {
    /**
     * These are the fixed output paths the cut screen returns for cat and person cuts. Tests
     * register metadata on them before finishing so that the compiled result reads as a video of
     * known length.
     */
    private static final String CAT_CUT = SystemDir.DIR_COMPILE_CAT_VIDEO + "/cat_android.mp4";
    private static final String PERSON_CUT = SystemDir.DIR_COMPILE_PERSON_VIDEO + "/people_android.mp4";

    /**
     * Runs once before every test in the class, so TestBackend is set up before any screen lists
     * or downloads library videos.
     */
    @BeforeClass
    public static void backend() {
        TestBackend.get();
    }

    @Test
    public void catFromLibrary_downloadsCutsAndMovesShootingToPersonPhase() throws Exception {
        // The nanoTime suffix gives every run a fresh id. A file left in the download folder by an
        // earlier run therefore cannot make this item count as already downloaded.
        String id = "cat" + System.nanoTime();
        libraryVideo("cat", id);
        String local = SystemDir.DIR_DOWNLOAD_CAT_VIDEO + "/" + id + ".mp4";
        // Both the downloaded file and the cut output get metadata up front. The source is 5000 ms
        // and the result is 3000 ms, which is longer than the 1 s the too-short test refuses.
        video(local, 5000);
        video(CAT_CUT, 3000);
        VideoShooting2Activity shooting = shootingScreen();

        // The pets button starts the library for a result. toSelect keeps that intent so the
        // library's result can be delivered back to the shooting screen later.
        shooting.findViewById(R.id.tv_select_pets).performClick();
        ShadowActivity.IntentForResult toSelect = shadowOf(shooting).getNextStartedActivityForResult();
        assertEquals(SelectVideoActivity.class.getName(), toSelect.intent.getComponent().getClassName());
        SelectVideoActivity select = Robolectric.buildActivity(SelectVideoActivity.class, toSelect.intent).setup().get();
        assertEquals(select.getString(R.string.cat_lib), ((TextView) select.findViewById(R.id.tv_title)).getText());

        View item = itemView(select, id);
        // The local file must be absent here, so the click below has to fetch it rather than open
        // an existing copy.
        assertFalse(new File(local).exists());
        item.findViewById(R.id.rl_root).performClick();
        // The download is not finished on the click itself. waitFor idles until the library has
        // started the cut screen, and by then the file must hold the exact bytes libraryVideo
        // wrote on the backend side.
        waitFor(() -> shadowOf(select).peekNextStartedActivityForResult() != null);
        assertEquals("downloaded into the cat folder", "fake mp4 " + id,
                new String(Files.readAllBytes(new File(local).toPath()), StandardCharsets.UTF_8));
        ShadowActivity.IntentForResult toCut = shadowOf(select).getNextStartedActivityForResult();
        assertEquals(local, toCut.intent.getStringExtra("videoPath"));
        assertEquals(CutVideoActivity.TYPE_CUT_CAT, toCut.intent.getIntExtra("type", -1));

        // Without any drag, trimFinish uses the initial range. waitFor polls until the cut screen
        // finishes itself, leaving a result intent to inspect.
        CutVideoActivity cut = Robolectric.buildActivity(CutVideoActivity.class, toCut.intent).setup().get();
        cut.findViewById(R.id.trimFinish).performClick();
        waitFor(cut::isFinishing);
        Intent cutResult = shadowOf(cut).getResultIntent();
        assertEquals(CAT_CUT, cutResult.getStringExtra("videoPath"));
        assertEquals(SystemDir.DIR_MONTH_FILE + "/catMonth.json", cutResult.getStringExtra("mouthFile"));
        // Delivering the cut result to the library must make the library finish with
        // RESULT_CODE_SELECT_VIDEO, which passes the cut on toward the shooting screen.
        shadowOf(select).receiveResult(toCut.intent, Activity.RESULT_OK, cutResult);
        assertTrue(select.isFinishing());
        assertEquals(RequestCodeUtils.RESULT_CODE_SELECT_VIDEO, shadowOf(select).getResultCode());

        // The shooting screen receives the library's result under the request intent it started.
        // After 500 ms the mouth button shows and the pets button is gone, which marks the switch
        // to the person phase.
        shadowOf(shooting).receiveResult(toSelect.intent, RequestCodeUtils.RESULT_CODE_SELECT_VIDEO,
                shadowOf(select).getResultIntent());
        idle(500);
        assertEquals(View.VISIBLE, shooting.findViewById(R.id.tv_mouth).getVisibility());
        assertEquals(View.GONE, shooting.findViewById(R.id.tv_select_pets).getVisibility());

        // person phase: the mouth library's result goes on to the editor
        shooting.findViewById(R.id.tv_mouth).performClick();
        // In the person phase the same path opens the library with TYPE_PERSON. An empty result
        // intent is already enough for the shooting screen to start VideoEditActivity.
        ShadowActivity.IntentForResult toPerson = shadowOf(shooting).getNextStartedActivityForResult();
        assertEquals(SelectVideoActivity.TYPE_PERSON, toPerson.intent.getIntExtra(SelectVideoActivity.TYPE_KEY, 0));
        shadowOf(shooting).receiveResult(toPerson.intent, RequestCodeUtils.RESULT_CODE_SELECT_VIDEO, new Intent());
        idle(500);
        assertEquals(VideoEditActivity.class.getName(),
                shadowOf(shooting).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void personCut_dragTrimsFinishCompilesDetectsAndReturnsPaths() throws Exception {
        // The source is 10 s and the compiled result 4 s. The old personMonth.json is deleted
        // first, so reading it later proves that this cut wrote it.
        String input = tempVideo(10000);
        video(PERSON_CUT, 4000);
        new File(SystemDir.DIR_MONTH_FILE, "personMonth.json").delete();
        CutVideoActivity cut = cutScreen(input, CutVideoActivity.TYPE_CUT_PERSON);
        TextView durationText = cut.findViewById(R.id.trimDurationVal);
        // The full-length text is kept so that a later check can show the drag changed it.
        String full = durationText.getText().toString();
        View playBar = cut.findViewById(R.id.playBarLayout);
        View strip = cut.findViewById(R.id.timelineEditor);
        // The play bar must be shown with a height, and the timeline strip's top must sit at or
        // below the bar's bottom edge in window coordinates.
        assertTrue("play bar shows", playBar.isShown() && playBar.getHeight() > 0);
        int[] bar = new int[2], below = new int[2];
        playBar.getLocationInWindow(bar);
        strip.getLocationInWindow(below);
        assertTrue("strip below the play bar", below[1] >= bar[1] + playBar.getHeight());

        NvsTimelineTimeSpanExt span = span(cut);
        // Grabs the span's right edge (width - 1) and pulls it left by the pixels for 2 s, moving
        // the out point from 10 s to about 8 s.
        drag(span, span.getWidth() - 1, -pixelsFor(cut, 2000000));
        assertFalse("duration text follows the handle", full.equals(durationText.getText().toString()));

        // The first tap on play must put the engine in state 3, and the second tap must leave that
        // state. The 100 ms idle lets the change post.
        cut.findViewById(R.id.playLayout).performClick();
        idle(100);
        assertEquals(3, cut.getCurrentEngineState());
        cut.findViewById(R.id.playLayout).performClick();
        idle(100);
        assertTrue(cut.getCurrentEngineState() != 3);

        // Finishing returns RESULT_OK with the fixed person output path and the personMonth.json
        // path. The JSON must start with a time-0 entry whose mouth array holds a JSON-object
        // string.
        cut.findViewById(R.id.trimFinish).performClick();
        waitFor(cut::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(cut).getResultCode());
        Intent result = shadowOf(cut).getResultIntent();
        assertEquals(PERSON_CUT, result.getStringExtra("videoPath"));
        File mouth = new File(result.getStringExtra("mouthFile"));
        assertEquals(new File(SystemDir.DIR_MONTH_FILE, "personMonth.json"), mouth);
        String json = new String(Files.readAllBytes(mouth.toPath()), StandardCharsets.UTF_8);
        assertTrue(json, json.startsWith("[{\"time\":0,\"mouth\":[\"{"));
    }

    // ---- rules ----

    /** Dragging a handle moves that trim point by finger pixels / pixel-per-µs, clamped to the video. */
    @Test
    public void handleDrag_movesTrimPointsInMicroseconds() throws Exception {
        String input = tempVideo(10000);
        CutVideoActivity cut = cutScreen(input, CutVideoActivity.TYPE_CUT_CAT);
        TextView durationText = cut.findViewById(R.id.trimDurationVal);
        NvsTimelineTimeSpanExt span = span(cut);
        // Drags the left handle (x = 1) right by 3 s of pixels. The in point lands at 3000000 µs
        // within 20000 µs of pixel rounding, the out point stays at the 10 s end, and the text
        // ends in 00:07.0 for the 7 s left.
        drag(span, 1, pixelsFor(cut, 3000000));
        assertEquals(3000000, trim(cut, "mTrimInPoint"), 20000);
        assertEquals(10000000, trim(cut, "mTrimOutPoint"));
        assertTrue(durationText.getText().toString(), durationText.getText().toString().endsWith(" 00:07.0"));
        // Pulling the right handle 10 s left runs past the in point. The out point stops 100000 µs
        // (0.1 s) after the in point, so the range never becomes empty, and the text shows
        // 00:00.1.
        drag(span, span.getWidth() - 1, -pixelsFor(cut, 10000000));
        assertEquals(trim(cut, "mTrimInPoint") + 100000, trim(cut, "mTrimOutPoint"));
        assertTrue(durationText.getText().toString(), durationText.getText().toString().endsWith(" 00:00.1"));
        // Dragging the left handle 20 s left clamps the in point at 0 instead of letting it go
        // negative.
        drag(span, 1, -pixelsFor(cut, 20000000));
        assertEquals(0, trim(cut, "mTrimInPoint"));
    }

    /** A library video whose file (id.mp4) is already in the type's folder is marked and opens directly. */
    @Test
    public void downloadedVideo_isMarkedByFileNameAndOpensWithoutDownload() throws Exception {
        // id is the library video that has a local file. The library video id + "x" has no local
        // file and serves as the unmarked comparison.
        String id = "person" + System.nanoTime();
        File lib = libraryVideo("person", id);
        File local = new File(SystemDir.DIR_DOWNLOAD_PERSON_VIDEO, id + ".mp4");
        local.getParentFile().mkdirs();
        // The local copy gets content different from the backend's, so reading it afterwards shows
        // that nothing downloaded over it.
        Files.write(local.toPath(), "already here".getBytes(StandardCharsets.UTF_8));
        libraryVideo("person", id + "x");
        Activity shooting = shootingScreen();
        // start opens the library without a result request, so getNextStartedActivity is the call
        // that picks up its intent.
        SelectVideoActivity.start(shooting, SelectVideoActivity.TYPE_PERSON);
        Intent toSelect = shadowOf(shooting).getNextStartedActivity();
        SelectVideoActivity select = Robolectric.buildActivity(SelectVideoActivity.class, toSelect).setup().get();
        assertEquals(select.getString(R.string.mouth_lib), ((TextView) select.findViewById(R.id.tv_title)).getText());

        View marked = itemView(select, id);
        View other = itemView(select, id + "x");
        // The flag drawable's resource id tells the two items apart: icon_pause on the item whose
        // id.mp4 is present, icon_down on the other.
        int pause = shadowOf(((android.widget.ImageView) marked.findViewById(R.id.iv_flag)).getDrawable()).getCreatedFromResId();
        int down = shadowOf(((android.widget.ImageView) other.findViewById(R.id.iv_flag)).getDrawable()).getCreatedFromResId();
        assertEquals(R.drawable.icon_pause, pause);
        assertEquals(R.drawable.icon_down, down);

        // A click on the marked item starts the cut screen at once, with the local path and
        // TYPE_CUT_PERSON. That is why no waitFor is used here.
        marked.findViewById(R.id.rl_root).performClick();
        Intent toCut = shadowOf(select).getNextStartedActivity();
        assertNotNull("opens the cut screen at once", toCut);
        assertEquals(local.getPath(), toCut.getStringExtra("videoPath"));
        assertEquals(CutVideoActivity.TYPE_CUT_PERSON, toCut.getIntExtra("type", -1));
        assertEquals("already here", new String(Files.readAllBytes(local.toPath()), StandardCharsets.UTF_8));
        // The backend's own library file must still exist after the item is opened.
        assertTrue(lib.exists());
    }

    /**
     * A cut shorter than 1 s is refused with video_duan: the dialog goes, the screen stays open
     * without a mouth file, and a wider range then cuts.
     */
    @Test
    public void tooShortCut_showsVideoDuanAndStays() throws Exception {
        String input = tempVideo(10000);
        // Registering 800 ms for the cut output makes the compiled result shorter than 1 s,
        // whatever range is chosen.
        video(CAT_CUT, 800);
        new File(SystemDir.DIR_MONTH_FILE, "catMonth.json").delete();
        CutVideoActivity cut = cutScreen(input, CutVideoActivity.TYPE_CUT_CAT);
        NvsTimelineTimeSpanExt span = span(cut);
        // Pulls the out point 9.2 s left, from 10 s to about 0.8 s.
        drag(span, span.getWidth() - 1, -pixelsFor(cut, 9200000));
        cut.findViewById(R.id.trimFinish).performClick();
        // Waits for the video_duan toast. After it the latest dialog must be hidden, the screen
        // still open and catMonth.json still absent.
        waitFor(() -> cut.getString(R.string.video_duan).equals(ShadowToast.getTextOfLatestToast()));
        idle(500);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(cut.isFinishing());
        assertFalse(new File(SystemDir.DIR_MONTH_FILE, "catMonth.json").exists());

        // Widens the range by 4 s and re-registers the output as 4800 ms, so the second finish
        // passes the length check, closes the screen and writes the mouth file.
        drag(span, span.getWidth() - 1, pixelsFor(cut, 4000000));
        video(CAT_CUT, 4800);
        cut.findViewById(R.id.trimFinish).performClick();
        waitFor(cut::isFinishing);
        assertEquals(CAT_CUT, shadowOf(cut).getResultIntent().getStringExtra("videoPath"));
        assertTrue(new File(SystemDir.DIR_MONTH_FILE, "catMonth.json").exists());
    }

    /** Without storage permission the library is asked for first and opens once it is granted. */
    @Test
    public void libraryAsksForStorageThenOpens() {
        // Both storage permissions are denied before the shooting screen is built, so tapping the
        // pets button asks for them instead of opening the library.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        VideoShooting2Activity shooting = Robolectric.buildActivity(VideoShooting2Activity.class).setup().get();
        idle(200);
        shooting.findViewById(R.id.tv_select_pets).performClick();
        ShadowActivity.IntentForResult ask = shadowOf(shooting).getNextStartedActivityForResult();
        // Robolectric records the permission request as a started activity with
        // ACTION_REQUEST_PERMISSIONS. The test checks it through both the for-result record and
        // the plain started list.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(shooting).getNextStartedActivity().getAction());
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, ask.intent.getAction());
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        // The permissions are granted first, and then the result is delivered with the request's
        // own code. The library opens only after that result arrives.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(storage);
        shooting.onRequestPermissionsResult(ask.requestCode, storage,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(SelectVideoActivity.class.getName(),
                shadowOf(shooting).getNextStartedActivity().getComponent().getClassName());
    }

    // ---- helpers ----

    private static VideoShooting2Activity shootingScreen() {
        // Grants camera, audio and storage permissions so the shooting screen opens without
        // asking. The 200 ms idle lets its start-up posts run.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        VideoShooting2Activity shooting = Robolectric.buildActivity(VideoShooting2Activity.class).setup().get();
        idle(200);
        return shooting;
    }

    /** The cut screen opened from the shooting screen (which makes the app's folders). */
    private static CutVideoActivity cutScreen(String path, int type) {
        Activity shooting = shootingScreen();
        // start builds the launch intent with path and type. The cut screen is then created from
        // exactly that intent, so its extras match what the app itself sends.
        CutVideoActivity.start(shooting, path, type);
        Intent intent = shadowOf(shooting).getNextStartedActivity();
        CutVideoActivity cut = Robolectric.buildActivity(CutVideoActivity.class, intent).setup().get();
        idle(200);
        return cut;
    }

    /** The range (timeline µs) the cut screen will compile. */
    private static long trim(CutVideoActivity cut, String field) throws Exception {
        // Reads the private trim field by reflection. The value is in timeline microseconds, so
        // the full 10 s input ends at 10000000.
        java.lang.reflect.Field f = CutVideoActivity.class.getDeclaredField(field);
        f.setAccessible(true);
        return f.getLong(cut);
    }

    /**
     * Returns the first NvsTimelineTimeSpanExt among the editor's direct children, and fails the
     * test if none has been added.
     */
    private static NvsTimelineTimeSpanExt span(CutVideoActivity cut) {
        NvsTimelineEditor editor = cut.findViewById(R.id.timelineEditor);
        for (int i = 0; i < editor.getChildCount(); i++) {
            if (editor.getChildAt(i) instanceof NvsTimelineTimeSpanExt) {
                return (NvsTimelineTimeSpanExt) editor.getChildAt(i);
            }
        }
        throw new AssertionError("no trim span");
    }

    /** Pixels of the timeline editor for us microseconds of the 10 s test video. */
    private static float pixelsFor(CutVideoActivity cut, long us) {
        NvsTimelineEditor editor = cut.findViewById(R.id.timelineEditor);
        // Scales by the thumbnail strip's layout width over 10 s. For example, a 1000 px strip
        // gives 200 px for 2000000 µs, so this only holds for 10000 ms inputs.
        return editor.getMultiThumbnailSequenceView().getLayoutParams().width * us / 10000000f;
    }

    /** A finger down at x on the span, moved by dx, lifted. */
    private static void drag(View span, float x, float dx) {
        // Sends a down, two moves (half of dx, then all of dx) and an up, 10 ms apart at
        // mid-height, so the span sees one continuous drag. The final idle lets the activity
        // react.
        long t = SystemClock.uptimeMillis();
        float y = span.getHeight() / 2f;
        span.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        span.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x + dx / 2, y, 0));
        span.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x + dx, y, 0));
        span.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x + dx, y, 0));
        idle(100);
    }

    /** The laid-out grid item for the library id, once the list has come from the backend. */
    private static View itemView(SelectVideoActivity select, String id) {
        RecyclerView rv = select.findViewById(R.id.rv_video);
        VideoAdapter adapter = (VideoAdapter) rv.getAdapter();
        // A one-element array lets the lambda store the found position.
        int[] pos = {-1};
        // Polls until the list from the backend holds the id; waitFor fails after 10 s otherwise.
        waitFor(() -> {
            for (int i = 0; i < adapter.getItemCount(); i++) {
                VideoBean bean = adapter.getItem(i);
                if (id.equals(bean.getId())) {
                    pos[0] = i;
                    return true;
                }
            }
            return false;
        });
        // Scrolling and idling make the RecyclerView bind a holder for the position. Without them
        // a far-off item would have no holder and the assertion would fail.
        rv.scrollToPosition(pos[0]);
        idle(100);
        RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(pos[0]);
        assertNotNull("item " + id + " shown", holder);
        return holder.itemView;
    }

    private static File libraryVideo(String type, String id) throws IOException {
        // Writes into the backend's folder for the type. The content "fake mp4 " + id lets the
        // download test recognise these exact bytes in the local copy.
        File f = new File(TestBackend.library(type), id + ".mp4");
        Files.write(f.toPath(), ("fake mp4 " + id).getBytes(StandardCharsets.UTF_8));
        return f;
    }

    private static String tempVideo(long ms) throws IOException {
        // The file only needs to exist. Its duration and size as the app sees them come from
        // video(), not from these bytes.
        File f = File.createTempFile("input", ".mp4");
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write("fake mp4".getBytes(StandardCharsets.UTF_8));
        }
        video(f.getPath(), ms);
        return f.getPath();
    }

    /** Registers what MediaMetadataRetriever reads for path: duration (ms), 720x1280. */
    private static void video(String path, long ms) {
        // Entries are keyed by the exact path string, so the app must read the same path that is
        // registered here.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(ms));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "720");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "1280");
    }

    private static void idle(long ms) {
        // Moves the main looper's clock forward by ms and runs every task that falls due in that
        // window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Lets main-looper work and network callbacks run until cond holds (10 s at most). */
    private static void waitFor(BooleanSupplier cond) {
        // The deadline is in wall-clock time, while idle moves only the looper clock. Each round
        // advances the looper 50 ms, and work on other threads keeps running in real time between
        // rounds.
        long deadline = System.currentTimeMillis() + 10000;
        while (!cond.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            idle(50);
        }
    }
}
