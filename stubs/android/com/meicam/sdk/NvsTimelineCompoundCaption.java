// Stand-in for the Meishe SDK's NvsTimelineCompoundCaption: holds its placement and scale; it
// holds no sub-captions.
package com.meicam.sdk;

import android.graphics.PointF;

import java.util.List;

public class NvsTimelineCompoundCaption {
    private final NvsPlacement placement = new NvsPlacement();

    NvsTimelineCompoundCaption() {
    }

    public void translateCaption(PointF offset) {
        placement.translate(offset);
    }

    public void scaleCaption(float factor, PointF anchor) {
        placement.scale(factor, anchor);
    }

    public void rotateCaption(float degrees, PointF anchor) {
        placement.rotate(degrees, anchor);
    }

    public float getScaleX() {
        return placement.scaleX;
    }

    public float getScaleY() {
        return placement.scaleY;
    }

    public void setScaleX(float scaleX) {
        placement.scaleX = scaleX;
    }

    public void setScaleY(float scaleY) {
        placement.scaleY = scaleY;
    }

    public List<PointF> getCompoundBoundingVertices(int boundingType) {
        return placement.vertices();
    }

    public int getCaptionCount() {
        return 0;
    }

    /** Vertices of sub-caption index; there are none, so always null. */
    public List<PointF> getCaptionBoundingVertices(int index, int boundingType) {
        return null;
    }
}
