/*
 * Runs one export at a time on the shared streaming context. compileVideo clears the stop flag,
 * builds a timestamped output path, registers two engine callbacks and starts compileTimeline over
 * the whole timeline. Progress and finish callbacks update the bar and pass through to the
 * listener. Completion, failure and the cancel button each set mStopped, so only the first of them
 * reaches the listener and later engine callbacks for that export are dropped. Failure and cancel
 * also delete the file at mOutputPath.
 */
package com.ixvera.miaowtalknew.widget;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixvera.miaowtalknew.R;
import com.ixvera.miaowtalknew.config.SystemDir;
import com.meicam.sdk.NvsStreamingContext;
import com.meicam.sdk.NvsTimeline;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Exports a timeline to a new MP4 in SystemDir.DIR_COMPILE_MIX_VIDEO through the engine, shows
 * the progress over the screen, and reports each step to the listener. Call setTimeline before
 * compileVideo.
 */
public class CompileVideoFragment extends Fragment {

    /**
     * Called from the engine's compile callbacks. compileFailed also comes when compileVideo
     * cannot start, and the timeline passed can then be null.
     */
    public interface OnCompileVideoListener {
        void compileProgress(NvsTimeline timeline, int progress);

        void compileFinished(NvsTimeline timeline);

        void compileFailed(NvsTimeline timeline);

        /** Only for an export that ended well; isCancel is then false. */
        void compileCompleted(NvsTimeline timeline, boolean isCancel);

        /**
         * Sent for the cancel button and for a completion the engine reports as cancelled, but at
         * most once per export because both paths check and set mStopped.
         */
        void compileVideoCancel();
    }

    private NvsTimeline mTimeline;
    private OnCompileVideoListener mListener;
    private ProgressBar mProgressBar;
    private TextView mProgressText;
    /**
     * Set by compileVideo just before the export starts; deleteOutput removes the file at this
     * path.
     */
    private String mOutputPath;
    /** Set on cancel or failure, so the engine's later callbacks for this export are ignored. */
    private boolean mStopped;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_compile_video, container, false);
        mProgressBar = view.findViewById(R.id.compile_progress);
        mProgressText = view.findViewById(R.id.compile_progress_text);
        view.findViewById(R.id.compile_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelCompile();
            }
        });
        // showProgress does nothing until the views above are found, so the bar is reset here once
        // they exist.
        showProgress(0);
        return view;
    }

    public void setTimeline(NvsTimeline timeline) {
        mTimeline = timeline;
    }

    public void setCompileVideoListener(OnCompileVideoListener listener) {
        mListener = listener;
    }

    public void compileVideo() {
        NvsStreamingContext context = NvsStreamingContext.getInstance();
        // Cleared first so this new export's callbacks are delivered even if a previous export was
        // stopped.
        mStopped = false;
        showProgress(0);
        File dir = new File(SystemDir.DIR_COMPILE_MIX_VIDEO);
        // The export cannot start without the engine instance, a timeline, and an output directory
        // that exists or can be created; each of these cases reports compileFailed through fail.
        if (context == null || mTimeline == null || !(dir.isDirectory() || dir.mkdirs())) {
            fail(mTimeline);
            return;
        }
        // The timestamp has one-second resolution, so two exports started in the same second get
        // the same name; Locale.US keeps the digits ASCII whatever the device language.
        String name = "mix_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".mp4";
        mOutputPath = new File(dir, name).getAbsolutePath();
        context.setCompileCallback(new NvsStreamingContext.CompileCallback() {
            @Override
            public void onCompileProgress(NvsTimeline timeline, int progress) {
                if (mStopped) return;
                showProgress(progress);
                if (mListener != null) mListener.compileProgress(timeline, progress);
            }

            @Override
            public void onCompileFinished(NvsTimeline timeline) {
                if (mStopped) return;
                // Shows a full bar on finish, whatever progress value was last reported.
                showProgress(100);
                if (mListener != null) mListener.compileFinished(timeline);
            }

            @Override
            public void onCompileFailed(NvsTimeline timeline) {
                if (mStopped) return;
                fail(timeline);
            }
        });
        context.setCompileCallback2(new NvsStreamingContext.CompileCallback2() {
            @Override
            public void onCompileCompleted(NvsTimeline timeline, boolean isCanceled) {
                // Setting mStopped here makes a later failure or cancel press do nothing.
                if (mStopped) return;
                mStopped = true;
                // A cancelled completion deletes the partial file and reports compileVideoCancel
                // instead of compileCompleted.
                if (isCanceled) {
                    deleteOutput();
                    if (mListener != null) mListener.compileVideoCancel();
                } else if (mListener != null) {
                    mListener.compileCompleted(timeline, false);
                }
            }
        });
        // Exports the whole timeline, from 0 to getDuration; results arrive only through the
        // callbacks registered above.
        context.compileTimeline(mTimeline, 0, mTimeline.getDuration(), mOutputPath, 256, 1, 0);
    }

    private void cancelCompile() {
        // A second press, or a press after completion or failure, does nothing.
        if (mStopped) {
            return;
        }
        mStopped = true;
        NvsStreamingContext context = NvsStreamingContext.getInstance();
        if (context != null) {
            // mStopped is already set, so any callback this stop triggers, including a cancelled
            // completion, is ignored and compileVideoCancel is sent once, below.
            context.stop();
        }
        deleteOutput();
        if (mListener != null) mListener.compileVideoCancel();
    }

    private void fail(NvsTimeline timeline) {
        mStopped = true;
        deleteOutput();
        if (mListener != null) mListener.compileFailed(timeline);
    }

    private void deleteOutput() {
        if (mOutputPath != null) {
            new File(mOutputPath).delete();
        }
    }

    private void showProgress(int progress) {
        // Skips the update before onCreateView and while the fragment is not added, when getString
        // has no context to read from.
        if (mProgressBar == null || mProgressText == null || !isAdded()) {
            return;
        }
        mProgressBar.setProgress(progress);
        mProgressText.setText(getString(R.string.ui_compile_progress, progress));
    }
}
