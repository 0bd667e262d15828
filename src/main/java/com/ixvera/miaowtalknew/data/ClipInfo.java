package com.ixvera.miaowtalknew.data;

/**
 * One source clip of the cut screen. Trims are in microseconds of the source; -1 means not set
 * yet (the cut screen then takes the clip's own trims). speed 1 is normal speed.
 */
public class ClipInfo {

    private String filePath;
    private long trimIn = -1;
    private long trimOut = -1;
    private float speed = 1.0f;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public long getTrimIn() {
        return trimIn;
    }

    public void changeTrimIn(long trimIn) {
        this.trimIn = trimIn;
    }

    public long getTrimOut() {
        return trimOut;
    }

    public void changeTrimOut(long trimOut) {
        this.trimOut = trimOut;
    }

    public float getSpeed() {
        return speed;
    }
}
