/*
 * Plays a short success or failure raw sound once, on a new MediaPlayer that releases itself when
 * playback completes.
 */
package com.ixvera.miaowtalknew.utils;

import android.content.Context;
import android.media.MediaPlayer;

import com.ixvera.miaowtalknew.R;

/**
 * 短音效播放.
 */
public class SoundManage {

    public enum SoundType {
        SUCCESS, FAILURE
    }

    /**
     * 播放一次音效，播完释放
     */
    public static void PlaySound(Context context, SoundType type) {
        int resId = type == SoundType.SUCCESS ? R.raw.sound_success : R.raw.sound_failure;
        MediaPlayer player;
        try {
            player = MediaPlayer.create(context, resId);
        } catch (RuntimeException e) {
            return;
        }
        // MediaPlayer.create returns null when the resource cannot be prepared, so a thrown error
        // and null both end without sound.
        if (player == null) {
            return;
        }
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });
        player.start();
    }
}
