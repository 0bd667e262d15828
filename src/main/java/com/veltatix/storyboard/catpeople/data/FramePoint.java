/*
 * Holds one frame's point array and its time string; CoordinateUtils keys parsed frames by this
 * time, read as a long.
 */
package com.veltatix.storyboard.catpeople.data;

public class FramePoint {
    private NvPoint[] mPoints;
    private String mTime;

    public FramePoint(NvPoint[] points, String time) {
        mPoints = points;
        mTime = time;
    }

    public NvPoint[] getPoints() {
        return mPoints;
    }

    public void setPoints(NvPoint[] points) {
        mPoints = points;
    }

    public String getTime() {
        return mTime;
    }

    public void setTime(String time) {
        mTime = time;
    }
}
