// Stand-in for the Meishe SDK's NvsStreamingContext: the engine singleton, with no renderer and
// no camera. It keeps the engine state and calls back on the main looper: capture preview and
// recording on two devices (recording writes an empty file and reports its duration every
// 100 ms), timeline playback (position every 40 ms, then EOF), seek, and compile (writes the
// output file, reports progress, then finished and completed).
package com.meicam.sdk;

import android.content.Context;
import android.graphics.RectF;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class NvsStreamingContext {
    private static final int STREAMING_ENGINE_STATE_STOPPED = 0;
    public static final int STREAMING_ENGINE_STATE_CAPTUREPREVIEW = 1;
    public static final int STREAMING_ENGINE_STATE_CAPTURERECORDING = 2;
    public static final int STREAMING_ENGINE_STATE_PLAYBACK = 3;
    private static final int STREAMING_ENGINE_STATE_SEEKING = 4;
    private static final int STREAMING_ENGINE_STATE_COMPILE = 5;
    public static final int VIDEO_PREVIEW_SIZEMODE_LIVEWINDOW_SIZE = 1;

    // Device 0 is the back camera, device 1 the front one.
    private static final int CAPTURE_DEVICE_COUNT = 2;
    private static final long RECORDING_TICK_MS = 100;
    private static final long PLAYBACK_TICK_MS = 40;
    private static final long COMPILE_TICK_MS = 100;
    private static final int COMPILE_STEP = 20;

    private static NvsStreamingContext instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<NvsTimeline> timelines = new ArrayList<>();
    private final List<NvsCaptureVideoFx> captureFx = new ArrayList<>();
    private final NvsAssetPackageManager assetPackageManager = new NvsAssetPackageManager();
    private final Runnable recordingTick = this::onRecordingTick;
    private final Runnable playbackTick = this::onPlaybackTick;
    private final Runnable compileTick = this::onCompileTick;

    private CompileCallback compileCallback;
    private CompileCallback2 compileCallback2;
    private PlaybackCallback playbackCallback;
    private PlaybackCallback2 playbackCallback2;
    private SeekingCallback seekingCallback;
    private StreamingEngineCallback streamingEngineCallback;
    private CaptureDeviceCallback captureDeviceCallback;
    private CaptureRecordingDurationCallback captureRecordingDurationCallback;
    private CaptureRecordingStartedCallback captureRecordingStartedCallback;
    private CaptureRecordingFrameReachedCallback captureRecordingFrameReachedCallback;

    private int state = STREAMING_ENGINE_STATE_STOPPED;
    private int captureDevice;
    private boolean flashOn;
    private float audioOutputVolume = 1;
    private long recordingStartMs;
    private NvsTimeline playingTimeline;
    private long playStart;
    private long playEnd;
    private long playStartMs;
    private NvsTimeline compilingTimeline;
    private String compilePath;
    private int compileProgress;

    private NvsStreamingContext() {
    }

    public static NvsStreamingContext init(Context context, String licensePath) {
        if (instance == null) {
            instance = new NvsStreamingContext();
        }
        return instance;
    }

    public static NvsStreamingContext getInstance() {
        return instance;
    }

    public static void close() {
        if (instance == null) {
            return;
        }
        instance.stop();
        instance.handler.removeCallbacksAndMessages(null);
        instance = null;
    }

    public int getStreamingEngineState() {
        return state;
    }

    /** Stops whatever the engine is doing: capture, recording, playback or compile. */
    public void stop() {
        handler.removeCallbacks(recordingTick);
        handler.removeCallbacks(playbackTick);
        handler.removeCallbacks(compileTick);
        final int device = captureDevice;
        if (state == STREAMING_ENGINE_STATE_CAPTURERECORDING) {
            post(() -> {
                if (captureDeviceCallback != null) captureDeviceCallback.onCaptureRecordingFinished(device);
            });
        }
        if (state == STREAMING_ENGINE_STATE_CAPTURERECORDING || state == STREAMING_ENGINE_STATE_CAPTUREPREVIEW) {
            post(() -> {
                if (captureDeviceCallback != null) captureDeviceCallback.onCaptureDeviceStopped(device);
            });
        }
        final NvsTimeline played = playingTimeline;
        if (played != null) {
            played.position = playbackPosition();
            playingTimeline = null;
            post(() -> {
                if (playbackCallback != null) playbackCallback.onPlaybackStopped(played);
            });
        }
        final NvsTimeline compiled = compilingTimeline;
        if (compiled != null) {
            compilingTimeline = null;
            post(() -> {
                if (compileCallback2 != null) compileCallback2.onCompileCompleted(compiled, true);
            });
        }
        setState(STREAMING_ENGINE_STATE_STOPPED);
    }

    // ---- capture ----

    public int getCaptureDeviceCount() {
        // Fixed at two in this stub, unlike the SDK, which reports the cameras the device actually
        // has.
        return CAPTURE_DEVICE_COUNT;
    }

    public boolean isCaptureDeviceBackFacing(int deviceIndex) {
        return deviceIndex == 0;
    }

    public boolean connectCapturePreviewWithLiveWindow(NvsLiveWindow liveWindow) {
        return liveWindow != null;
    }

    public boolean startCapturePreview(int deviceIndex, int videoResolutionGrade, int flags, NvsRational aspectRatio) {
        if (deviceIndex < 0 || deviceIndex >= CAPTURE_DEVICE_COUNT) {
            return false;
        }
        stop();
        captureDevice = deviceIndex;
        setState(STREAMING_ENGINE_STATE_CAPTUREPREVIEW);
        post(() -> {
            if (captureDeviceCallback != null) {
                captureDeviceCallback.onCaptureDeviceCapsReady(deviceIndex);
                captureDeviceCallback.onCaptureDevicePreviewResolutionReady(deviceIndex);
                captureDeviceCallback.onCaptureDevicePreviewStarted(deviceIndex);
            }
        });
        return true;
    }

    public boolean isFlashOn() {
        return flashOn;
    }

    public void toggleFlash(boolean on) {
        flashOn = on;
    }

    /**
     * Does nothing in this stub and never calls onCaptureDeviceAutoFocusComplete, unlike the SDK,
     * which focuses the camera on the given rectangle.
     */
    public void startAutoFocus(RectF focusRect) {
        // No lens to focus.
    }

    /** Records into an empty file at path while the capture preview runs. */
    public boolean startRecording(String path) {
        if (state != STREAMING_ENGINE_STATE_CAPTUREPREVIEW) {
            return false;
        }
        try {
            // Only an empty file is created here; the SDK writes the recorded camera video to
            // path.
            new FileOutputStream(path).close();
        } catch (IOException e) {
            return false;
        }
        recordingStartMs = SystemClock.uptimeMillis();
        setState(STREAMING_ENGINE_STATE_CAPTURERECORDING);
        final int device = captureDevice;
        post(() -> {
            if (captureRecordingStartedCallback != null) captureRecordingStartedCallback.onCaptureRecordingStarted(device);
        });
        post(() -> {
            if (captureRecordingFrameReachedCallback != null) {
                captureRecordingFrameReachedCallback.onRecordingFirstVideoFrameReached(device, 0);
            }
        });
        handler.postDelayed(recordingTick, RECORDING_TICK_MS);
        return true;
    }

    public void stopRecording() {
        if (state != STREAMING_ENGINE_STATE_CAPTURERECORDING) {
            return;
        }
        handler.removeCallbacks(recordingTick);
        setState(STREAMING_ENGINE_STATE_CAPTUREPREVIEW);
        final int device = captureDevice;
        post(() -> {
            if (captureDeviceCallback != null) captureDeviceCallback.onCaptureRecordingFinished(device);
        });
    }

    private void onRecordingTick() {
        long durationUs = (SystemClock.uptimeMillis() - recordingStartMs) * 1000;
        handler.postDelayed(recordingTick, RECORDING_TICK_MS);
        if (captureRecordingDurationCallback != null) {
            captureRecordingDurationCallback.onCaptureRecordingDuration(captureDevice, durationUs);
        }
    }

    public NvsCaptureVideoFx appendBuiltinCaptureVideoFx(String fxName) {
        NvsCaptureVideoFx fx = new NvsCaptureVideoFx(fxName);
        captureFx.add(fx);
        return fx;
    }

    public NvsCaptureVideoFx appendBeautyCaptureVideoFx() {
        return appendBuiltinCaptureVideoFx("Beauty");
    }

    public boolean removeAllCaptureVideoFx() {
        captureFx.clear();
        return true;
    }

    // ---- timelines ----

    public NvsTimeline createTimeline(NvsVideoResolution videoRes, NvsRational videoFps, NvsAudioResolution audioRes) {
        // The frame rate and audio resolution are ignored in this stub, unlike the SDK, which
        // builds the timeline with them.
        NvsTimeline timeline = new NvsTimeline(videoRes);
        timelines.add(timeline);
        return timeline;
    }

    public boolean removeTimeline(NvsTimeline timeline) {
        if (timeline != null && (timeline == playingTimeline || timeline == compilingTimeline)) {
            stop();
        }
        return timelines.remove(timeline);
    }

    public boolean connectTimelineWithLiveWindow(NvsTimeline timeline, NvsLiveWindow liveWindow) {
        return timeline != null && liveWindow != null;
    }

    /**
     * The volume is only stored in this stub, since no sound is played; in the SDK it sets the
     * playback output level.
     */
    public void setAudioOutputDeviceVolume(float volume) {
        audioOutputVolume = volume;
    }

    public long getTimelineCurrentPosition(NvsTimeline timeline) {
        return timeline == playingTimeline ? playbackPosition() : timeline.position;
    }

    /** Plays [startTime, endTime) in microseconds; an end below 0 or past the timeline means its end. */
    public boolean playbackTimeline(NvsTimeline timeline, long startTime, long endTime, int videoSizeMode, boolean preload, int flags) {
        if (timeline == null) {
            return false;
        }
        long duration = timeline.getDuration();
        long end = endTime < 0 || endTime > duration ? duration : endTime;
        long start = Math.max(0, startTime);
        if (start >= end) {
            return false;
        }
        stop();
        playingTimeline = timeline;
        playStart = start;
        playEnd = end;
        playStartMs = SystemClock.uptimeMillis();
        timeline.position = start;
        setState(STREAMING_ENGINE_STATE_PLAYBACK);
        handler.postDelayed(playbackTick, PLAYBACK_TICK_MS);
        return true;
    }

    private long playbackPosition() {
        return Math.min(playEnd, playStart + (SystemClock.uptimeMillis() - playStartMs) * 1000);
    }

    private void onPlaybackTick() {
        final NvsTimeline timeline = playingTimeline;
        timeline.position = playbackPosition();
        if (playbackCallback2 != null) {
            playbackCallback2.onPlaybackTimelinePosition(timeline, timeline.position);
        }
        if (playingTimeline != timeline) {
            return;
        }
        if (timeline.position < playEnd) {
            handler.postDelayed(playbackTick, PLAYBACK_TICK_MS);
            return;
        }
        playingTimeline = null;
        setState(STREAMING_ENGINE_STATE_STOPPED);
        post(() -> {
            if (playbackCallback != null) playbackCallback.onPlaybackEOF(timeline);
        });
    }

    public boolean seekTimeline(NvsTimeline timeline, long timestamp, int videoSizeMode, int flags) {
        if (timeline == null) {
            return false;
        }
        stop();
        final long position = Math.max(0, Math.min(timestamp, timeline.getDuration()));
        timeline.position = position;
        setState(STREAMING_ENGINE_STATE_SEEKING);
        post(() -> {
            if (seekingCallback != null) seekingCallback.onSeekingTimelinePosition(timeline, position);
            if (state == STREAMING_ENGINE_STATE_SEEKING) setState(STREAMING_ENGINE_STATE_STOPPED);
        });
        return true;
    }

    /** Writes outputPath: a copy of the first video clip's file when it exists, else an empty file. */
    public boolean compileTimeline(NvsTimeline timeline, long startTime, long endTime, String outputPath,
                                   int videoResolutionGrade, int videoBitrateGrade, int flags) {
        if (timeline == null || outputPath == null) {
            return false;
        }
        stop();
        compilingTimeline = timeline;
        compilePath = outputPath;
        compileProgress = 0;
        setState(STREAMING_ENGINE_STATE_COMPILE);
        handler.postDelayed(compileTick, COMPILE_TICK_MS);
        return true;
    }

    private void onCompileTick() {
        NvsTimeline timeline = compilingTimeline;
        compileProgress += COMPILE_STEP;
        if (compileProgress < 100) {
            if (compileCallback != null) compileCallback.onCompileProgress(timeline, compileProgress);
            if (compilingTimeline == timeline) handler.postDelayed(compileTick, COMPILE_TICK_MS);
            return;
        }
        compilingTimeline = null;
        // Writes a plain byte copy of the first video clip's file, or an empty file, with the
        // range, trims, resolution and bitrate ignored, unlike the SDK, which renders the timeline
        // into a newly encoded file.
        boolean written = writeCompiledFile(timeline, compilePath);
        setState(STREAMING_ENGINE_STATE_STOPPED);
        if (!written) {
            if (compileCallback != null) compileCallback.onCompileFailed(timeline);
            return;
        }
        if (compileCallback != null) {
            compileCallback.onCompileProgress(timeline, 100);
            compileCallback.onCompileFinished(timeline);
        }
        if (compileCallback2 != null) compileCallback2.onCompileCompleted(timeline, false);
    }

    private static boolean writeCompiledFile(NvsTimeline timeline, String outputPath) {
        NvsVideoTrack track = timeline.getVideoTrackByIndex(0);
        NvsVideoClip clip = track == null ? null : track.getClipByIndex(0);
        File source = clip == null ? null : new File(clip.path);
        try (InputStream in = source != null && source.isFile() ? new FileInputStream(source) : null;
             OutputStream out = new FileOutputStream(outputPath)) {
            byte[] buffer = new byte[8192];
            int n;
            while (in != null && (n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Duration (µs) and video size of a media file, or null when it cannot be read. */
    public NvsAVFileInfo getAVFileInfo(String path) {
        return readFileInfo(path);
    }

    static NvsAVFileInfo readFileInfo(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (duration == null) {
                return null;
            }
            String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            return new NvsAVFileInfo(Long.parseLong(duration) * 1000,
                    width == null ? 0 : Integer.parseInt(width), height == null ? 0 : Integer.parseInt(height));
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (IOException ignored) {
            }
        }
    }

    public NvsAssetPackageManager getAssetPackageManager() {
        return assetPackageManager;
    }

    private void setState(final int newState) {
        if (state == newState) {
            return;
        }
        state = newState;
        post(() -> {
            if (streamingEngineCallback != null) streamingEngineCallback.onStreamingEngineStateChanged(newState);
        });
    }

    private void post(Runnable runnable) {
        handler.post(runnable);
    }

    // ---- callbacks ----

    public void setCompileCallback(CompileCallback callback) {
        compileCallback = callback;
    }

    public void setCompileCallback2(CompileCallback2 callback) {
        compileCallback2 = callback;
    }

    public void setPlaybackCallback(PlaybackCallback callback) {
        playbackCallback = callback;
    }

    public void setPlaybackCallback2(PlaybackCallback2 callback) {
        playbackCallback2 = callback;
    }

    public void setSeekingCallback(SeekingCallback callback) {
        seekingCallback = callback;
    }

    public void setStreamingEngineCallback(StreamingEngineCallback callback) {
        streamingEngineCallback = callback;
    }

    public void setCaptureDeviceCallback(CaptureDeviceCallback callback) {
        captureDeviceCallback = callback;
    }

    public void setCaptureRecordingDurationCallback(CaptureRecordingDurationCallback callback) {
        captureRecordingDurationCallback = callback;
    }

    public void setCaptureRecordingStartedCallback(CaptureRecordingStartedCallback callback) {
        captureRecordingStartedCallback = callback;
    }

    public void setCaptureRecordingFrameReachedCallback(CaptureRecordingFrameReachedCallback callback) {
        captureRecordingFrameReachedCallback = callback;
    }

    public interface CompileCallback {
        void onCompileProgress(NvsTimeline timeline, int progress);

        void onCompileFinished(NvsTimeline timeline);

        void onCompileFailed(NvsTimeline timeline);
    }

    public interface CompileCallback2 {
        /** isCanceled is true when stop() interrupted the compile. */
        void onCompileCompleted(NvsTimeline timeline, boolean isCanceled);
    }

    public interface PlaybackCallback {
        void onPlaybackPreloadingCompletion(NvsTimeline timeline);

        void onPlaybackStopped(NvsTimeline timeline);

        void onPlaybackEOF(NvsTimeline timeline);
    }

    public interface PlaybackCallback2 {
        void onPlaybackTimelinePosition(NvsTimeline timeline, long position);
    }

    public interface SeekingCallback {
        void onSeekingTimelinePosition(NvsTimeline timeline, long position);
    }

    public interface StreamingEngineCallback {
        void onStreamingEngineStateChanged(int state);

        void onFirstVideoFramePresented(NvsTimeline timeline);
    }

    public interface CaptureDeviceCallback {
        void onCaptureDeviceCapsReady(int deviceIndex);

        void onCaptureDevicePreviewResolutionReady(int deviceIndex);

        void onCaptureDevicePreviewStarted(int deviceIndex);

        void onCaptureDeviceError(int deviceIndex, int errorCode);

        void onCaptureDeviceStopped(int deviceIndex);

        void onCaptureDeviceAutoFocusComplete(int deviceIndex, boolean succeeded);

        void onCaptureRecordingFinished(int deviceIndex);

        void onCaptureRecordingError(int errorCode);
    }

    public interface CaptureRecordingDurationCallback {
        void onCaptureRecordingDuration(int deviceIndex, long duration);
    }

    public interface CaptureRecordingStartedCallback {
        void onCaptureRecordingStarted(int deviceIndex);
    }

    public interface CaptureRecordingFrameReachedCallback {
        void onRecordingFirstVideoFrameReached(int deviceIndex, long timestamp);
    }
}
