/*
 * The in and out points are kept in timeline µs, and the view's own frame is derived from them:
 * updateLayout turns them into a left margin and a width, with one handle width added on each
 * side. A touch near either end picks the point to drag and records its starting value and raw x.
 * Each move recomputes the point from that start, so rounding errors do not pile up. It then
 * clamps the point, lays the view out again and reports the value to that side's listener. The
 * parent is asked not to intercept the drag.
 */
package com.ixvera.miaowtalknew.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The trim span over the thumbnails: a frame from the in point to the out point with a handle on
 * each side. Dragging a handle moves that point by (finger pixels / pixelPerMicrosecond) µs,
 * kept within [0, duration] and at least MIN_SPAN_US apart, and reports the new point in
 * timeline µs.
 */
public class NvsTimelineTimeSpanExt extends View {

    /**
     * Gets the new in point after each drag step; this view always passes true as the flag.
     */
    public interface OnTrimInChangeListener {
        void onChange(long trimInOffset, boolean updataSeekBar);
    }

    public interface OnTrimOutChangeListener {
        void onChange(long trimOutOffset, boolean updataSeekBar);
    }

    /** Handles never come closer than 0.1 s (the cut screen's time unit). */
    private static final long MIN_SPAN_US = 100000;
    /**
     * Which handle the current gesture moves: set on ACTION_DOWN, cleared on UP or CANCEL.
     */
    private static final int DRAG_NONE = 0;
    private static final int DRAG_IN = 1;
    private static final int DRAG_OUT = 2;

    private OnTrimInChangeListener mInListener;
    private OnTrimOutChangeListener mOutListener;
    private double mPixelPerMicrosecond;
    private long mDuration;
    /**
     * Pixel x of timeline time 0 inside the parent; it is added to every left margin.
     */
    private int mStartX;
    private final int mHandleWidth;
    private long mInPoint;
    private long mOutPoint;

    private int mDrag = DRAG_NONE;
    /**
     * Raw screen x rather than view x, because the view itself moves while a handle is dragged.
     */
    private float mDownRawX;
    /**
     * Value of the dragged point at touch down; every move is measured from it.
     */
    private long mDownPoint;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    NvsTimelineTimeSpanExt(Context context, double pixelPerMicrosecond, long duration, int startX, int handleWidth) {
        super(context);
        mPixelPerMicrosecond = pixelPerMicrosecond;
        mDuration = duration;
        mStartX = startX;
        mHandleWidth = handleWidth;
    }

    /**
     * The two overloads are chosen by listener type; both interfaces have the same shape, so a
     * lambda needs a cast to pick one.
     */
    public void setOnChangeListener(OnTrimInChangeListener listener) {
        mInListener = listener;
    }

    public void setOnChangeListener(OnTrimOutChangeListener listener) {
        mOutListener = listener;
    }

    /**
     * Sets both points with no clamping and without notifying the listeners.
     */
    void setPoints(long inPoint, long outPoint) {
        mInPoint = inPoint;
        mOutPoint = outPoint;
        updateLayout();
    }

    /** Places the frame so the inner edges of the handles sit on the in and out points. */
    private void updateLayout() {
        // A view that has not been added yet has no layout params, so fresh ones are made.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
        if (lp == null) {
            lp = new FrameLayout.LayoutParams(0, FrameLayout.LayoutParams.MATCH_PARENT);
        }
        // Example: startX 40, handle 13 and an in point of 2,000,000 µs at 0.0001 px/µs give 40 +
        // 200 − 13 = 227.
        lp.leftMargin = mStartX + (int) Math.round(mInPoint * mPixelPerMicrosecond) - mHandleWidth;
        // Same example with an out point of 5,000,000 µs: round(300) + 26 = 326 px wide.
        lp.width = (int) Math.round((mOutPoint - mInPoint) * mPixelPerMicrosecond) + 2 * mHandleWidth;
        setLayoutParams(lp);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float x = event.getX();
                // Each grab zone reaches twice the handle width in from its edge. In a view
                // narrower than four handle widths the in handle wins, because it is tested first.
                if (x <= mHandleWidth * 2) {
                    mDrag = DRAG_IN;
                    mDownPoint = mInPoint;
                } else if (x >= getWidth() - mHandleWidth * 2) {
                    mDrag = DRAG_OUT;
                    mDownPoint = mOutPoint;
                } else {
                    mDrag = DRAG_NONE;
                    // Returning false leaves a touch in the middle of the span to the parent.
                    return false;
                }
                mDownRawX = event.getRawX();
                // Stops the parent and any scrolling ancestor from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                // A scale of zero would divide by zero below.
                if (mDrag == DRAG_NONE || mPixelPerMicrosecond <= 0) {
                    return false;
                }
                // Example: at 0.0001 px/µs, a 50 px move to the right adds 500,000 µs to the value
                // held at touch down.
                long point = mDownPoint + (long) ((event.getRawX() - mDownRawX) / mPixelPerMicrosecond);
                // A timeline shorter than MIN_SPAN_US uses its whole duration as the minimum gap.
                long minSpan = Math.min(MIN_SPAN_US, mDuration);
                if (mDrag == DRAG_IN) {
                    // The in point stays in [0, out − minSpan]; with the out point at 1,000,000 µs
                    // it stops at 900,000 µs.
                    point = Math.max(0, Math.min(point, mOutPoint - minSpan));
                    // Listeners hear only real changes, so holding a handle against its limit
                    // sends nothing.
                    if (point != mInPoint) {
                        mInPoint = point;
                        updateLayout();
                        if (mInListener != null) mInListener.onChange(mInPoint, true);
                    }
                } else {
                    // The out point stays in [in + minSpan, duration]; the duration bound is
                    // applied last, so it wins if the two conflict.
                    point = Math.min(mDuration, Math.max(point, mInPoint + minSpan));
                    if (point != mOutPoint) {
                        mOutPoint = point;
                        updateLayout();
                        if (mOutListener != null) mOutListener.onChange(mOutPoint, true);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDrag = DRAG_NONE;
                return true;
            default:
                // Other actions, such as a second pointer, are consumed only while a drag is under
                // way.
                return mDrag != DRAG_NONE;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        // The frame lines are a quarter of the handle width thick, and the grip bars use the same
        // thickness.
        float line = mHandleWidth / 4f;
        mPaint.setColor(Color.parseColor("#FF8A3D"));
        // Both handles fill the full height; the top and bottom bars join them between their inner
        // edges.
        canvas.drawRect(0, 0, mHandleWidth, h, mPaint);
        canvas.drawRect(w - mHandleWidth, 0, w, h, mPaint);
        canvas.drawRect(mHandleWidth, 0, w - mHandleWidth, line, mPaint);
        canvas.drawRect(mHandleWidth, h - line, w - mHandleWidth, h, mPaint);
        mPaint.setColor(Color.WHITE);
        float cy = h / 2f;
        // The grip bars are centred in each handle and span a third of the height.
        canvas.drawRect(mHandleWidth / 2f - line / 2, cy - h / 6f, mHandleWidth / 2f + line / 2, cy + h / 6f, mPaint);
        canvas.drawRect(w - mHandleWidth / 2f - line / 2, cy - h / 6f, w - mHandleWidth / 2f + line / 2, cy + h / 6f, mPaint);
    }
}
