package com.ixvera.miaowtalknew.data;

/**
 * One recorded clip of the shooting screen: its file, length in microseconds and whether its
 * mouth data has been found.
 */
public class RecordClipVideoInfo {

    private String videoPath;
    private long videoTime;
    private boolean mounthInfo;

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public long getVideoTime() {
        return videoTime;
    }

    public void setVideoTime(long videoTime) {
        this.videoTime = videoTime;
    }

    public boolean isMounthInfo() {
        return mounthInfo;
    }

    public void setMounthInfo(boolean mounthInfo) {
        this.mounthInfo = mounthInfo;
    }
}
