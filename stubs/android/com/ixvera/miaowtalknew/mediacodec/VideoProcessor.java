// Stand-in for the mouth detector module's VideoProcessor, a native cat/face landmark engine.
// On the main looper it reads the input's duration and frame size through
// MediaMetadataRetriever, copies the input to the output path, and reports one mouth per 40 ms
// of the requested range: a fixed outline around the frame centre, 5 points for a cat (animal
// mode), 13 for a person. An input that cannot be read or copied is reported as failed.
package com.ixvera.miaowtalknew.mediacodec;

import android.app.Activity;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;

import com.ixvera.miaowtalknew.data.MouthInfo;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class VideoProcessor {
    private static final long FRAME_MS = 40;
    // Points of the person outline: 12 around the lips from the left corner (0) over the top to
    // the right corner (6) and back underneath, then the centre.
    private static final int PERSON_OUTLINE_POINTS = 12;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private String inputPath;
    private String outputPath;
    private long detectConfig;
    private boolean animalDetect;
    private OnVideoProcessListener processListener;
    private FrameCallbackListener frameListener;

    public VideoProcessor(Activity activity) {
    }

    public void setInputVideoPath(String path) {
        inputPath = path;
    }

    public void setOutputVideoPath(String path) {
        outputPath = path;
    }

    public void setDetectConfig(long config) {
        detectConfig = config;
    }

    public void enableAnimalDetect() {
        animalDetect = true;
    }

    public void setOnVideoCutFinishListener(OnVideoProcessListener listener) {
        processListener = listener;
    }

    public void setOnFrameCallbackListener(FrameCallbackListener listener) {
        frameListener = listener;
    }

    /** Detects mouths from startUs to endUs (microseconds of the input); the result comes later. */
    public void processVideo(final long startUs, final long endUs) throws IOException {
        handler.post(() -> process(startUs / 1000, endUs / 1000));
    }

    private void process(long startMs, long endMs) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        String duration;
        String width;
        String height;
        try {
            retriever.setDataSource(inputPath);
            duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
        } catch (RuntimeException e) {
            duration = null;
            width = null;
            height = null;
        } finally {
            try {
                retriever.release();
            } catch (IOException ignored) {
            }
        }
        if (duration == null || width == null || height == null || !copyInput()) {
            if (processListener != null) processListener.onFailed();
            return;
        }
        float centreX = Integer.parseInt(width) / 2f;
        float centreY = Integer.parseInt(height) / 2f;
        float halfWidth = Integer.parseInt(width) / 10f;
        List<String> outline = animalDetect ? catMouth(centreX, centreY, halfWidth) : personMouth(centreX, centreY, halfWidth);
        long end = Math.min(endMs, Long.parseLong(duration));
        List<MouthInfo> mouths = new ArrayList<>();
        for (long time = startMs; time < end; time += FRAME_MS) {
            mouths.add(new MouthInfo(time, outline));
            if (frameListener != null) frameListener.onFrameProgress(100f * (time + FRAME_MS - startMs) / (end - startMs));
        }
        if (processListener != null) processListener.onFinish(mouths);
    }

    private boolean copyInput() {
        try (InputStream in = new FileInputStream(inputPath); OutputStream out = new FileOutputStream(outputPath)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    // Nose tip, upper lip, mouth centre, left corner, right corner.
    private static List<String> catMouth(float x, float y, float halfWidth) {
        List<String> points = new ArrayList<>();
        points.add(point(x, y - halfWidth));
        points.add(point(x, y - halfWidth / 2));
        points.add(point(x, y));
        points.add(point(x - halfWidth, y));
        points.add(point(x + halfWidth, y));
        return points;
    }

    private static List<String> personMouth(float x, float y, float halfWidth) {
        List<String> points = new ArrayList<>();
        for (int i = 0; i < PERSON_OUTLINE_POINTS; i++) {
            double angle = Math.PI - 2 * Math.PI * i / PERSON_OUTLINE_POINTS;
            points.add(point(x + (float) (halfWidth * Math.cos(angle)), y - (float) (halfWidth / 2 * Math.sin(angle))));
        }
        points.add(point(x, y));
        return points;
    }

    private static String point(float x, float y) {
        return "{" + x + "," + y + "}";
    }

    public interface OnVideoProcessListener {
        void onFinish(List<MouthInfo> mouthInfos);

        void onFailed();

        void onCanceled();
    }

    public interface FrameCallbackListener {
        /** Percent of the range processed, 0 to 100. */
        void onFrameProgress(float progress);
    }
}
