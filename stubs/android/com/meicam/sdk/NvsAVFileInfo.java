// Stand-in for the Meishe SDK's NvsAVFileInfo: a media file's duration (µs) and the size of its
// one video stream (0 x 0 when it has none).
package com.meicam.sdk;

public class NvsAVFileInfo {
    private final long duration;
    private final NvsSize videoSize;

    NvsAVFileInfo(long duration, int width, int height) {
        this.duration = duration;
        this.videoSize = new NvsSize(width, height);
    }

    public long getDuration() {
        return duration;
    }

    public NvsSize getVideoStreamDimension(int streamIndex) {
        return streamIndex == 0 ? videoSize : null;
    }
}
