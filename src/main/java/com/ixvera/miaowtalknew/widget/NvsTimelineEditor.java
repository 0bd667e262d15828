package com.ixvera.miaowtalknew.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.meicam.sdk.NvsMultiThumbnailSequenceView;

import java.util.ArrayList;

/**
 * The cut screen's timeline: the engine's thumbnail strip laid out at pixelPerMicrosecond, with
 * the trim span on top. Set the scale and paddings before initTimelineEditor.
 */
public class NvsTimelineEditor extends FrameLayout {

    private double mPixelPerMicrosecond;
    private int mSequenceLeftPadding;
    private int mSequenceRightPadding;
    private int mTimeSpanLeftPadding;
    private long mDuration;
    private NvsMultiThumbnailSequenceView mSequenceView;
    private NvsTimelineTimeSpanExt mTimeSpan;

    public NvsTimelineEditor(Context context) {
        this(context, null);
    }

    public NvsTimelineEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPixelPerMicrosecond(double pixelPerMicrosecond) {
        mPixelPerMicrosecond = pixelPerMicrosecond;
    }

    public void setSequencLeftPadding(int padding) {
        mSequenceLeftPadding = padding;
    }

    public void setSequencRightPadding(int padding) {
        mSequenceRightPadding = padding;
    }

    public void setTimeSpanLeftPadding(int padding) {
        mTimeSpanLeftPadding = padding;
    }

    /** Builds the thumbnail strip for the given sequences over a timeline of duration µs. */
    public void initTimelineEditor(ArrayList<NvsMultiThumbnailSequenceView.ThumbnailSequenceDesc> descs, long duration) {
        mDuration = duration;
        if (mSequenceView == null) {
            mSequenceView = new NvsMultiThumbnailSequenceView(getContext());
            addView(mSequenceView, 0, new LayoutParams(0, (int) (64 * getResources().getDisplayMetrics().density),
                    Gravity.CENTER_VERTICAL));
        }
        LayoutParams lp = (LayoutParams) mSequenceView.getLayoutParams();
        lp.leftMargin = mSequenceLeftPadding;
        lp.rightMargin = mSequenceRightPadding;
        lp.width = (int) Math.round(duration * mPixelPerMicrosecond);
        mSequenceView.setLayoutParams(lp);
        mSequenceView.setThumbnailSequenceDescArray(descs);
    }

    public NvsMultiThumbnailSequenceView getMultiThumbnailSequenceView() {
        return mSequenceView;
    }

    /** Only the ext span exists, so the type name selects nothing else. */
    public void setTimeSpanType(String type) {
    }

    /** Replaces the trim span with one from inPoint to outPoint (timeline µs). */
    public NvsTimelineTimeSpanExt addTimeSpanExt(long inPoint, long outPoint) {
        if (mTimeSpan != null) {
            removeView(mTimeSpan);
        }
        int handleWidth = mTimeSpanLeftPadding > 0 ? mTimeSpanLeftPadding
                : (int) (13 * getResources().getDisplayMetrics().density);
        mTimeSpan = new NvsTimelineTimeSpanExt(getContext(), mPixelPerMicrosecond, mDuration, mTimeSpanLeftPadding, handleWidth);
        addView(mTimeSpan, new LayoutParams(0, LayoutParams.MATCH_PARENT));
        mTimeSpan.setPoints(inPoint, outPoint);
        return mTimeSpan;
    }
}
