/*
 * Plain holder for one library video: its id, cover image address, size, length text, video
 * address, and whether and where it was downloaded. Every field has a getter and a setter with no
 * checks. The caller has to set download and videoLoadPath together to keep them matching.
 */
package com.ixvera.miaowtalknew.data;

/**
 * One library video of SelectVideoActivity, built from a MouthBean, plus where it was
 * downloaded to (download = already on disk at videoLoadPath).
 */
public class VideoBean {

    private String id;
    private String imgurl;
    private long videoSize;
    /**
     * The length is kept as text as received, not as a number.
     */
    private String videoTime;
    private String videourl;
    /**
     * False by default. True means the file is already on disk at videoLoadPath.
     */
    private boolean download;
    /**
     * Null until a download path is recorded.
     */
    private String videoLoadPath;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImgurl() {
        return imgurl;
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }

    public long getVideoSize() {
        return videoSize;
    }

    public void setVideoSize(long videoSize) {
        this.videoSize = videoSize;
    }

    public String getVideoTime() {
        return videoTime;
    }

    public void setVideoTime(String videoTime) {
        this.videoTime = videoTime;
    }

    public String getVideourl() {
        return videourl;
    }

    public void setVideourl(String videourl) {
        this.videourl = videourl;
    }

    public boolean isDownload() {
        return download;
    }

    public void setDownload(boolean download) {
        this.download = download;
    }

    public String getVideoLoadPath() {
        return videoLoadPath;
    }

    public void setVideoLoadPath(String videoLoadPath) {
        this.videoLoadPath = videoLoadPath;
    }
}
