// Stand-in for the Meishe SDK's NvsTimelineCaption: holds its placement and text alignment.
package com.meicam.sdk;

import android.graphics.PointF;

import java.util.List;

public class NvsTimelineCaption {
    private final NvsPlacement placement = new NvsPlacement();
    private int textAlignment;

    NvsTimelineCaption() {
    }

    public void translateCaption(PointF offset) {
        placement.translate(offset);
    }

    public void scaleCaption(float factor, PointF anchor) {
        placement.scale(factor, anchor);
    }

    public void rotateCaption(float degrees) {
        placement.rotate(degrees, placement.position);
    }

    public int getTextAlignment() {
        return textAlignment;
    }

    public void setTextAlignment(int textAlignment) {
        this.textAlignment = textAlignment;
    }

    public List<PointF> getBoundingRectangleVertices() {
        // Four points at the position here; the Meishe SDK gives the rendered caption's corners.
        return placement.vertices();
    }
}
