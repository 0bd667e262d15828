package com.ixvera.miaowtalknew.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Recording progress bar: the recorded total (ms) fills from the left up to the maximum, a white
 * tick shows the minimum, and a gap marks the end of each finished clip.
 */
public class RecordProgressView extends View {

    private int mMaxDuration = 15000;
    private int mMinDuration;
    private int mProgress;
    /** Total recorded time (ms) at the end of each finished clip, in order. */
    private final List<Integer> mClipEnds = new ArrayList<>();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mGap;

    public RecordProgressView(Context context) {
        this(context, null);
    }

    public RecordProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGap = 2 * getResources().getDisplayMetrics().density;
    }

    public void setMaxDuration(int maxDuration) {
        mMaxDuration = maxDuration;
        invalidate();
    }

    public void setMinDuration(int minDuration) {
        mMinDuration = minDuration;
        invalidate();
    }

    /** The recorded total in ms, finished clips included. */
    public void setProgress(int progress) {
        mProgress = Math.max(0, Math.min(progress, mMaxDuration));
        invalidate();
    }

    /**
     * Marks the current progress as the end of a clip; a clip with no progress yet is marked too,
     * so each deleteLast drops the mark of the clip the caller removes.
     */
    public void clipComplete() {
        mClipEnds.add(mProgress);
        invalidate();
    }

    /** Drops the last clip; the progress goes back to the end of the one before. */
    public void deleteLast() {
        if (!mClipEnds.isEmpty()) {
            mClipEnds.remove(mClipEnds.size() - 1);
        }
        mProgress = mClipEnds.isEmpty() ? 0 : mClipEnds.get(mClipEnds.size() - 1);
        invalidate();
    }

    public void cleanAllClip() {
        mClipEnds.clear();
        mProgress = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth();
        float h = getHeight();
        if (mMaxDuration <= 0 || w <= 0) {
            return;
        }
        mPaint.setColor(Color.parseColor("#66000000"));
        canvas.drawRect(0, 0, w, h, mPaint);
        mPaint.setColor(Color.parseColor("#FF8A3D"));
        canvas.drawRect(0, 0, w * mProgress / mMaxDuration, h, mPaint);
        mPaint.setColor(Color.parseColor("#333333"));
        for (int end : mClipEnds) {
            float x = w * end / mMaxDuration;
            canvas.drawRect(x - mGap, 0, x, h, mPaint);
        }
        if (mMinDuration > 0 && mMinDuration < mMaxDuration) {
            mPaint.setColor(Color.WHITE);
            float x = w * mMinDuration / mMaxDuration;
            canvas.drawRect(x, 0, x + mGap, h, mPaint);
        }
    }
}
