package com.ixvera.miaowtalknew.data;

import android.media.MediaPlayer;

/**
 * One row of MusicAdapter: name, length in milliseconds and the player of the track.
 */
public class MusicBean {

    private String name;
    private long time;
    private MediaPlayer mediaPlayer;

    public String getName() {
        return name;
    }

    public long getTime() {
        return time;
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }
}
