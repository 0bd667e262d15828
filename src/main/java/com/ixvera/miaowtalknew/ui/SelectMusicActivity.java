package com.ixvera.miaowtalknew.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;

import com.ixvera.miaowtalknew.R;
import com.ixvera.miaowtalknew.data.MusicInfo;
import com.ixvera.miaowtalknew.frag.MyMusicFragment;
import com.ixvera.miaowtalknew.utils.AudioPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the device's audio (MediaStore). A tap plays the track, a second tap stops it. Started
 * for a result, the "use" button returns the last tapped track as the Serializable extra
 * "select_music" with RESULT_OK.
 */
public class SelectMusicActivity extends MultiActivity {

    private static final String EXTRA_FOR_RESULT = "forResult";
    private static final String EXTRA_SELECT_MUSIC = "select_music";

    private MyMusicFragment mMusicFragment;
    /** The last tapped track, the one "use" returns. */
    private MusicInfo mCurrentMusic;
    private boolean mLoaded;

    /** Browse and listen (from settings). */
    public static void start(Context context) {
        context.startActivity(new Intent(context, SelectMusicActivity.class));
    }

    /**
     * Pick a track for the caller's onActivityResult. Only the device's own music list exists,
     * so the music type is not used.
     */
    public static void start(Activity activity, String musicType, int requestCode) {
        Intent intent = new Intent(activity, SelectMusicActivity.class);
        intent.putExtra(EXTRA_FOR_RESULT, true);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_music;
    }

    @Override
    protected void initView() {
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        View tvUse = findViewById(R.id.tv_use);
        if (getIntent().getBooleanExtra(EXTRA_FOR_RESULT, false)) {
            tvUse.setVisibility(View.VISIBLE);
            tvUse.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectMusic();
                }
            });
        }
        mMusicFragment = new MyMusicFragment();
        getSupportFragmentManager().beginTransaction().add(R.id.fl_music, mMusicFragment).commitNow();
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The fragment's views exist only from here on; it needs them to show the list.
        if (!mLoaded) {
            mLoaded = true;
            mMusicFragment.loadAudioData(queryLocalMusic());
        }
    }

    /**
     * Plays the tapped track, or stops it when it is playing; with select it is chosen instead.
     */
    public void playMusic(MusicInfo music, boolean select) {
        if (music == null) {
            return;
        }
        mCurrentMusic = music;
        if (select) {
            selectMusic();
            return;
        }
        // AudioPlayer keeps isPlay up to date, also when a track ends by itself.
        if (music.isPlay()) {
            AudioPlayer.getInstance(this).stopPlay();
        } else {
            music.setTrimIn(0);
            music.setTrimOut(music.getDuration());
            AudioPlayer.getInstance(this).setCurrentMusic(music, true);
        }
    }

    private void selectMusic() {
        if (mCurrentMusic == null) {
            showToast(R.string.ui_select_music_first);
            return;
        }
        stopMusic();
        if (getIntent().getBooleanExtra(EXTRA_FOR_RESULT, false)) {
            Intent data = new Intent();
            data.putExtra(EXTRA_SELECT_MUSIC, mCurrentMusic);
            setResult(RESULT_OK, data);
        }
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopMusic();
    }

    private void stopMusic() {
        AudioPlayer.getInstance(this).stopPlay();
        mMusicFragment.clearPlayState();
    }

    /** Audio files MediaStore knows, by title; duration in ms as MediaStore gives it. */
    private List<MusicInfo> queryLocalMusic() {
        List<MusicInfo> list = new ArrayList<>();
        String[] projection = {MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.DURATION};
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection,
                    null, null, MediaStore.Audio.Media.TITLE);
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(1);
                long duration = cursor.getLong(2);
                if (TextUtils.isEmpty(path) || duration <= 0) {
                    continue;
                }
                MusicInfo music = new MusicInfo();
                music.setTitle(cursor.getString(0));
                music.setFilePath(path);
                music.setDuration(duration);
                list.add(music);
            }
        } catch (SecurityException e) {
            // No storage permission: the list stays empty.
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }
}
