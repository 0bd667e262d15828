// Stand-in for the Meishe SDK's NvsTimelineAnimatedSticker: holds its placement, horizontal
// flip and volume gain.
package com.meicam.sdk;

import android.graphics.PointF;

import java.util.List;

public class NvsTimelineAnimatedSticker {
    private final NvsPlacement placement = new NvsPlacement();
    private boolean horizontalFlip;
    private float leftVolumeGain = 1;
    private float rightVolumeGain = 1;

    NvsTimelineAnimatedSticker() {
    }

    public void translateAnimatedSticker(PointF offset) {
        placement.translate(offset);
    }

    public void scaleAnimatedSticker(float factor, PointF anchor) {
        placement.scale(factor, anchor);
    }

    public void rotateAnimatedSticker(float degrees) {
        placement.rotate(degrees, placement.position);
    }

    public boolean getHorizontalFlip() {
        return horizontalFlip;
    }

    public void setHorizontalFlip(boolean horizontalFlip) {
        this.horizontalFlip = horizontalFlip;
    }

    public void setVolumeGain(float leftVolumeGain, float rightVolumeGain) {
        this.leftVolumeGain = leftVolumeGain;
        this.rightVolumeGain = rightVolumeGain;
    }

    /** A new, mutable list of the four corners. */
    public List<PointF> getBoundingRectangleVertices() {
        // All four points equal the position in this stub, unlike the Meishe SDK, whose corners
        // span the rendered sticker.
        return placement.vertices();
    }
}
