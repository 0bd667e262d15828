// Part of the stand-in for the Meishe SDK: where a caption or sticker sits in canonical
// coordinates. Nothing is rendered, so it has no extent: its four bounding vertices all lie at
// its position, which follows the translations, scales and rotations applied to it.
package com.meicam.sdk;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

class NvsPlacement {
    final PointF position = new PointF();
    float scaleX = 1;
    float scaleY = 1;
    float rotation;

    void translate(PointF offset) {
        position.offset(offset.x, offset.y);
    }

    void scale(float factor, PointF anchor) {
        scaleX *= factor;
        scaleY *= factor;
        position.set(anchor.x + (position.x - anchor.x) * factor, anchor.y + (position.y - anchor.y) * factor);
    }

    void rotate(float degrees, PointF anchor) {
        rotation += degrees;
        double radians = Math.toRadians(degrees);
        float dx = position.x - anchor.x;
        float dy = position.y - anchor.y;
        position.set(anchor.x + (float) (dx * Math.cos(radians) - dy * Math.sin(radians)),
                anchor.y + (float) (dx * Math.sin(radians) + dy * Math.cos(radians)));
    }

    List<PointF> vertices() {
        List<PointF> vertices = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            vertices.add(new PointF(position.x, position.y));
        }
        return vertices;
    }
}
