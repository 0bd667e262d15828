// Stand-in for the Meishe SDK's NvsMultiThumbnailSequenceView: the view for a strip of video
// thumbnails (it draws nothing here), and the description of one thumbnail sequence.
package com.meicam.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

public class NvsMultiThumbnailSequenceView extends View {
    private ArrayList<ThumbnailSequenceDesc> descArray;

    public NvsMultiThumbnailSequenceView(Context context) {
        super(context);
    }

    public NvsMultiThumbnailSequenceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setThumbnailSequenceDescArray(ArrayList<ThumbnailSequenceDesc> descArray) {
        this.descArray = descArray;
    }

    public static class ThumbnailSequenceDesc {
        public String mediaFilePath;
        public long trimIn;
        public long trimOut;
        public long inPoint;
        public long outPoint;
        public boolean stillImageHint;
    }
}
