/*
 * Process-wide singleton around one MediaPlayer that plays a MusicInfo's file from trimIn and
 * stops it at trimOut, keeping the track's play flag in step. setCurrentMusic and startPlay both
 * call stopPlay first, so at most one player exists at a time; stopPlay cancels the pending
 * trim-out stop, releases the player and marks the current track not playing. The timed stop runs
 * through a main-looper Handler, so it fires on the main thread.
 */
package com.ixvera.miaowtalknew.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.ixvera.commoncore.utils.StringUtils;
import com.ixvera.miaowtalknew.data.MusicInfo;

import java.io.IOException;

/**
 * 背景音乐播放：一次只播放一首，从 trimIn 播到 trimOut（毫秒）.
 */
public class AudioPlayer {

    private static AudioPlayer sInstance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable trimOutStop = new Runnable() {
        @Override
        public void run() {
            stopPlay();
        }
    };
    private MediaPlayer mediaPlayer;
    private MusicInfo currentMusic;

    private AudioPlayer() {
    }

    /**
     * The context is not used; the instance is created on the first call, under the class lock.
     */
    public static synchronized AudioPlayer getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AudioPlayer();
        }
        return sInstance;
    }

    /**
     * 设置当前音乐（先停止正在播放的）
     *
     * @param music    要播放的音乐
     * @param autoPlay 是否立即播放
     */
    public void setCurrentMusic(MusicInfo music, boolean autoPlay) {
        stopPlay();
        currentMusic = music;
        if (autoPlay) {
            startPlay();
        }
    }

    /**
     * 从 trimIn 开始播放当前音乐；文件无法播放时不做处理
     */
    public void startPlay() {
        stopPlay();
        if (currentMusic == null || StringUtils.isEmpty(currentMusic.getFilePath())) {
            return;
        }
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(currentMusic.getFilePath());
            player.prepare();
            // Seeking comes after prepare, which MediaPlayer requires; trimIn is cast to int
            // milliseconds.
            player.seekTo((int) currentMusic.getTrimIn());
            player.start();
        } catch (IOException | RuntimeException e) {
            // A failed setup releases the half-built player and returns with mediaPlayer null and
            // the play flag still false from the stopPlay above.
            player.release();
            return;
        }
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                stopPlay();
            }
        });
        mediaPlayer = player;
        currentMusic.setPlay(true);
        long playLength = currentMusic.getTrimOut() - currentMusic.getTrimIn();
        // The timed stop is scheduled only when trimOut lies before the file's end; otherwise
        // completion stops playback. E.g. trimIn 2000, trimOut 7000, duration 30000 posts the stop
        // 5000 ms later; trimOut 30000 posts none.
        if (playLength > 0 && currentMusic.getTrimOut() < currentMusic.getDuration()) {
            handler.postDelayed(trimOutStop, playLength);
        }
    }

    /**
     * 停止播放并释放播放器
     */
    public void stopPlay() {
        handler.removeCallbacks(trimOutStop);
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
            } catch (IllegalStateException e) {
                // 尚未开始或已结束
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (currentMusic != null) {
            currentMusic.setPlay(false);
        }
    }
}
