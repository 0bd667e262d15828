package com.ixvera.miaowtalknew.data;

/**
 * Process-wide timeline settings of the editor. No clip effect settings are stored until an
 * editor keeps some, so getVideoClipFxData() starts as null.
 */
public class TimelineData {

    private static final TimelineData INSTANCE = new TimelineData();

    private VideoClipFxInfo videoClipFxData;

    private TimelineData() {
    }

    public static TimelineData instance() {
        return INSTANCE;
    }

    public VideoClipFxInfo getVideoClipFxData() {
        return videoClipFxData;
    }
}
