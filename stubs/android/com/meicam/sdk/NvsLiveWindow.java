// Stand-in for the Meishe SDK's NvsLiveWindow: the view the engine would draw into (it draws
// nothing here). Canonical coordinates are view pixels with the origin at the view's centre and
// y pointing up.
package com.meicam.sdk;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

public class NvsLiveWindow extends View {
    private int fillMode;

    public NvsLiveWindow(Context context) {
        super(context);
    }

    public NvsLiveWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFillMode(int fillMode) {
        this.fillMode = fillMode;
    }

    public PointF mapViewToCanonical(PointF viewPoint) {
        return new PointF(viewPoint.x - getWidth() / 2f, getHeight() / 2f - viewPoint.y);
    }

    public PointF mapCanonicalToView(PointF canonicalPoint) {
        return new PointF(canonicalPoint.x + getWidth() / 2f, getHeight() / 2f - canonicalPoint.y);
    }
}
