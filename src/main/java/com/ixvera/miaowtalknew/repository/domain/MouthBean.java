package com.ixvera.miaowtalknew.repository.domain;

/**
 * One video of the server's cat or person mouth library: size in bytes, length as display text,
 * cover image and video download addresses.
 */
public class MouthBean {

    private String id;
    private String imgurl;
    private long videoSize;
    private String videoTime;
    private String videourl;

    public String getId() {
        return id;
    }

    public String getImgurl() {
        return imgurl;
    }

    public long getVideoSize() {
        return videoSize;
    }

    public String getVideoTime() {
        return videoTime;
    }

    public String getVideourl() {
        return videourl;
    }
}
