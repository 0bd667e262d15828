/*
 * The frame is a list of points set by the caller, plus optional sub-frames drawn in the same
 * style. Nothing is drawn or hit-tested until the main list has at least four points. A touch down
 * picks a handle, the inside or nothing, and reports onTouchDown. Moves past the touch slop turn
 * the gesture into a drag or a scale-and-rotate, depending on that choice. A lift without such
 * movement is handled as a tap. The view consumes every touch event, so views below it never
 * receive touches.
 */
package com.veltatix.player.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * The frame of the selected asset, drawn over the live window in view coordinates.
 * Corner handles (vertex order as set): 0 delete, 1 align (mode 0) or horizontal flip (mode 1),
 * 2 scale and rotate, 3 mute (mode 1). A drag inside the frame moves the asset; a tap inside
 * reports onDrawRectClick(mode); a tap outside (or when no frame is set) reports
 * onBeyondDrawRectClick.
 */
public class DrawRect extends View {

    /**
     * Receives drags, scale-and-rotate steps and the delete, align, flip and outside taps; each
     * call is skipped while no listener is set.
     */
    public interface OnTouchListener {
        void onDrag(PointF startPoint, PointF endPoint);

        /**
         * scale is the ratio between two successive move events, not the ratio since touch down;
         * anchor is the average of the frame's points.
         */
        void onScaleAndRotate(float scale, PointF anchor, float rotation);

        void onDel();

        void onTouchDown(PointF point);

        void onAlignClick();

        void onHorizFlipClick();

        void onBeyondDrawRectClick();
    }

    /**
     * Receives the mode passed with the frame when the user taps inside it.
     */
    public interface onDrawRectClickListener {
        void onDrawRectClick(int type);
    }

    public interface onStickerMuteListenser {
        void onStickerMute();
    }

    /**
     * Any other mode value draws and hit-tests only the delete and scale-and-rotate handles.
     */
    private static final int MODE_CAPTION = 0;
    private static final int MODE_STICKER = 1;
    private static final int HANDLE_NONE = -1;
    /**
     * Value 4 sits past the corner indexes 0–3, so it can share mTouchHandle with them.
     */
    private static final int HANDLE_INSIDE = 4;

    /**
     * The caller's list is stored as passed, and getDrawRect returns the same list object.
     */
    private List<PointF> mRect = new ArrayList<>();
    private List<List<PointF>> mSubRects = new ArrayList<>();
    private int mMode;
    /**
     * 0 shows the note label on handle 3; any other value shows a dash.
     */
    private int mMuteIndex;
    /**
     * 0, 1 and any other value label the caption handle L, C and R.
     */
    private int mAlignIndex;
    private OnTouchListener mTouchListener;
    private onDrawRectClickListener mClickListener;
    private onStickerMuteListenser mMuteListener;

    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mHandlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mHandleRadius;
    /**
     * Distance a finger must move before a touch counts as a drag rather than a tap.
     */
    private final int mTouchSlop;

    /**
     * Chosen at touch down and kept for the whole gesture, so a drag that slides off handle 2
     * keeps scaling.
     */
    private int mTouchHandle = HANDLE_NONE;
    private final PointF mDownPoint = new PointF();
    /**
     * Position at the previous move; drag and scale steps are measured from it, not from the down
     * point.
     */
    private final PointF mPrevPoint = new PointF();
    private boolean mMoved;

    public DrawRect(Context context) {
        this(context, null);
    }

    public DrawRect(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mHandleRadius = 12 * density;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setStrokeWidth(2 * density);
        mLinePaint.setColor(Color.WHITE);
        mHandlePaint.setColor(Color.parseColor("#FF8A3D"));
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(12 * density);
    }

    public void setOnTouchListener(OnTouchListener listener) {
        mTouchListener = listener;
    }

    public void setDrawRectClickListener(onDrawRectClickListener listener) {
        mClickListener = listener;
    }

    public void setStickerMuteListenser(onStickerMuteListenser listener) {
        mMuteListener = listener;
    }

    public List<PointF> getDrawRect() {
        return mRect;
    }

    public void setStickerMuteIndex(int index) {
        mMuteIndex = index;
        invalidate();
    }

    public void setAlignIndex(int index) {
        mAlignIndex = index;
        invalidate();
    }

    public void setDrawRect(List<PointF> rect, int mode) {
        setCompoundDrawRect(rect, null, mode);
    }

    public void setCompoundDrawRect(List<PointF> rect, List<List<PointF>> subRects, int mode) {
        // Null lists become empty ones, so drawing and hit tests need no null checks.
        mRect = rect == null ? new ArrayList<PointF>() : rect;
        mSubRects = subRects == null ? new ArrayList<List<PointF>>() : subRects;
        mMode = mode;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Fewer than four points cannot supply the four corners that drawHandle reads.
        if (mRect.size() < 4) {
            return;
        }
        canvas.drawPath(toPath(mRect), mLinePaint);
        for (List<PointF> sub : mSubRects) {
            if (sub.size() >= 4) {
                canvas.drawPath(toPath(sub), mLinePaint);
            }
        }
        // Handles are drawn after the outlines so they sit on top of them.
        drawHandle(canvas, 0, "×");
        if (mMode == MODE_CAPTION) {
            drawHandle(canvas, 1, mAlignIndex == 0 ? "L" : mAlignIndex == 1 ? "C" : "R");
        } else if (mMode == MODE_STICKER) {
            drawHandle(canvas, 1, "⇆");
            drawHandle(canvas, 3, mMuteIndex == 0 ? "♪" : "-");
        }
        drawHandle(canvas, 2, "↻");
    }

    private void drawHandle(Canvas canvas, int index, String label) {
        PointF p = mRect.get(index);
        canvas.drawCircle(p.x, p.y, mHandleRadius, mHandlePaint);
        // Shifting by half of ascent plus descent centres the label vertically on the handle.
        canvas.drawText(label, p.x, p.y - (mTextPaint.descent() + mTextPaint.ascent()) / 2, mTextPaint);
    }

    private static Path toPath(List<PointF> points) {
        Path path = new Path();
        path.moveTo(points.get(0).x, points.get(0).y);
        for (int i = 1; i < points.size(); i++) {
            path.lineTo(points.get(i).x, points.get(i).y);
        }
        // Closing the path draws the edge from the last point back to the first.
        path.close();
        return path;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownPoint.set(x, y);
                mPrevPoint.set(x, y);
                mMoved = false;
                // The target picked here holds until the finger lifts.
                mTouchHandle = findHandle(x, y);
                if (mTouchListener != null) {
                    mTouchListener.onTouchDown(new PointF(x, y));
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // Until the finger leaves the slop circle the gesture can still be a tap; once it
                // leaves, the gesture never becomes one.
                if (!mMoved && Math.hypot(x - mDownPoint.x, y - mDownPoint.y) < mTouchSlop) {
                    return true;
                }
                mMoved = true;
                if (mTouchListener != null) {
                    // Handles 0, 1 and 3 ignore moves; only handle 2 and the inside of the frame
                    // respond to dragging.
                    if (mTouchHandle == 2) {
                        scaleAndRotate(x, y);
                    } else if (mTouchHandle == HANDLE_INSIDE) {
                        mTouchListener.onDrag(new PointF(mPrevPoint.x, mPrevPoint.y), new PointF(x, y));
                    }
                }
                // Updated even without a listener, so each step is measured from the last event.
                mPrevPoint.set(x, y);
                return true;
            case MotionEvent.ACTION_UP:
                if (!mMoved) {
                    // Small moves inside the slop still count as a tap.
                    onTap();
                }
                mTouchHandle = HANDLE_NONE;
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture never counts as a tap.
                mTouchHandle = HANDLE_NONE;
                return true;
            default:
                return true;
        }
    }

    private void onTap() {
        switch (mTouchHandle) {
            case 0:
                // Delete fires on lift, so a touch that slides past the slop deletes nothing.
                if (mTouchListener != null) mTouchListener.onDel();
                break;
            case 1:
                if (mTouchListener != null) {
                    if (mMode == MODE_CAPTION) mTouchListener.onAlignClick();
                    else if (mMode == MODE_STICKER) mTouchListener.onHorizFlipClick();
                }
                break;
            case 3:
                if (mMuteListener != null) mMuteListener.onStickerMute();
                break;
            case HANDLE_INSIDE:
                if (mClickListener != null) mClickListener.onDrawRectClick(mMode);
                break;
            // Also reached when fewer than four points are set, because findHandle then returns
            // HANDLE_NONE.
            case HANDLE_NONE:
                if (mTouchListener != null) mTouchListener.onBeyondDrawRectClick();
                break;
            default:
                break;
        }
    }

    /**
     * Scale is the change of the finger's distance from the frame centre; the rotation (degrees)
     * is the change of its angle, negated because canonical y runs upward.
     */
    private void scaleAndRotate(float x, float y) {
        // Example: the distance from the centre grows from 100 to 110 px, giving scale 1.1; an
        // on-screen clockwise turn of 0.1 rad gives about −5.73 degrees.
        PointF c = center();
        double prevDist = Math.hypot(mPrevPoint.x - c.x, mPrevPoint.y - c.y);
        double dist = Math.hypot(x - c.x, y - c.y);
        // Close to the centre the ratio and angle become unstable, so the step is skipped;
        // mPrevPoint still advances in onTouchEvent.
        if (prevDist < 1) {
            return;
        }
        double prevAngle = Math.atan2(mPrevPoint.y - c.y, mPrevPoint.x - c.x);
        double angle = Math.atan2(y - c.y, x - c.x);
        float rotation = (float) -Math.toDegrees(angle - prevAngle);
        mTouchListener.onScaleAndRotate((float) (dist / prevDist), c, rotation);
    }

    private PointF center() {
        float sx = 0, sy = 0;
        for (PointF p : mRect) {
            sx += p.x;
            sy += p.y;
        }
        // The average of the points, which equals the centre for a rectangle; with no points this
        // divides by zero, but callers only reach it with four or more.
        return new PointF(sx / mRect.size(), sy / mRect.size());
    }

    private int findHandle(float x, float y) {
        if (mRect.size() < 4) {
            return HANDLE_NONE;
        }
        for (int i = 0; i < 4; i++) {
            // Uses the same visibility rule as onDraw, so hidden handles cannot be hit.
            boolean shown = i == 0 || i == 2 || (i == 1 && (mMode == MODE_CAPTION || mMode == MODE_STICKER))
                    || (i == 3 && mMode == MODE_STICKER);
            PointF p = mRect.get(i);
            // The hit radius is 1.5 times the handle radius; where handles overlap, the lowest
            // index wins.
            if (shown && Math.hypot(x - p.x, y - p.y) <= mHandleRadius * 1.5) {
                return i;
            }
        }
        // Only the main frame is tested; sub-frames take no touches.
        return contains(mRect, x, y) ? HANDLE_INSIDE : HANDLE_NONE;
    }

    /** Ray casting: the point is inside when a ray to the right crosses the edges an odd number of times. */
    private static boolean contains(List<PointF> polygon, float x, float y) {
        boolean inside = false;
        for (int i = 0, j = polygon.size() - 1; i < polygon.size(); j = i++) {
            PointF a = polygon.get(i);
            PointF b = polygon.get(j);
            // An edge counts only when it crosses the horizontal line through y, which also rules
            // out horizontal edges, so the division never has a zero denominator.
            if ((a.y > y) != (b.y > y) && x < (b.x - a.x) * (y - a.y) / (b.y - a.y) + a.x) {
                inside = !inside;
            }
        }
        return inside;
    }
}
