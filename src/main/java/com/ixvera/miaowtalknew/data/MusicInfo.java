package com.ixvera.miaowtalknew.data;

import java.io.Serializable;

/**
 * A local audio track picked in SelectMusicActivity and passed back as the "select_music" extra.
 * duration, trimIn and trimOut are in milliseconds; play tells whether it is playing now.
 */
public class MusicInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String filePath;
    private String title;
    private long duration;
    private long trimIn;
    private long trimOut;
    private boolean play;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getTrimIn() {
        return trimIn;
    }

    public void setTrimIn(long trimIn) {
        this.trimIn = trimIn;
    }

    public long getTrimOut() {
        return trimOut;
    }

    public void setTrimOut(long trimOut) {
        this.trimOut = trimOut;
    }

    public boolean isPlay() {
        return play;
    }

    public void setPlay(boolean play) {
        this.play = play;
    }
}
