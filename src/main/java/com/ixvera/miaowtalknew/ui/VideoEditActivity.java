/*
 * Builds a two-layer preview timeline from a cat video and a person video whose paths and point
 * files arrive as intent extras, then lets the user preview it, apply a filter or voice effect,
 * and export it. initTimeline creates the timeline with one track per source, and mixVideo then
 * runs on a pool thread to align the clip lengths and apply the storyboard effect. When mixVideo
 * finishes, it posts to mHandler so the UI update runs on the main thread. Playback, seek bar,
 * caption and sticker gestures all act on the shared mTimeline through the streaming context.
 * Playback, effects and export are gated by mIsPay, which a server check refreshes on every
 * resume.
 */
package com.ixvera.miaowtalknew.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvera.commoncore.utils.DensityUtil;
import com.ixvera.commoncore.utils.LogUtils;
import com.ixvera.commoncore.utils.StringUtils;
import com.ixvera.commoncore.utils.ThreadPoolUtils;
import com.ixvera.miaowtalknew.MyApplication;
import com.ixvera.miaowtalknew.R;
import com.ixvera.miaowtalknew.adapter.AFinalRecyclerViewAdapter;
import com.ixvera.miaowtalknew.adapter.FilterAdapter;
import com.ixvera.miaowtalknew.base.BaseActivity;
import com.ixvera.miaowtalknew.config.RequestCodeUtils;
import com.ixvera.miaowtalknew.config.SystemDir;
import com.ixvera.miaowtalknew.data.FilterBean;
import com.ixvera.miaowtalknew.data.TimelineData;
import com.ixvera.miaowtalknew.data.VideoClipFxInfo;
import com.ixvera.miaowtalknew.repository.dao.Repository;
import com.ixvera.miaowtalknew.repository.domain.ResponseBean;
import com.ixvera.miaowtalknew.repository.observer.RxProgressDialogObserver;
import com.ixvera.miaowtalknew.repository.observer.RxSchedulersHelper;
import com.ixvera.miaowtalknew.utils.FileUtils;
import com.ixvera.miaowtalknew.utils.LoginCheckUtils;
import com.ixvera.miaowtalknew.utils.MediaScannerUtil;
import com.ixvera.miaowtalknew.utils.TimelineUtil;
import com.ixvera.miaowtalknew.utils.UMengHelper;
import com.ixvera.miaowtalknew.utils.ValuesUtils;
import com.ixvera.miaowtalknew.widget.CompileVideoFragment;
import com.github.jokar.multilanguages.library.MultiLanguage;
import com.meicam.sdk.NvsAVFileInfo;
import com.meicam.sdk.NvsAudioClip;
import com.meicam.sdk.NvsAudioResolution;
import com.meicam.sdk.NvsAudioTrack;
import com.meicam.sdk.NvsLiveWindow;
import com.meicam.sdk.NvsRational;
import com.meicam.sdk.NvsStreamingContext;
import com.meicam.sdk.NvsTimeline;
import com.meicam.sdk.NvsTimelineAnimatedSticker;
import com.meicam.sdk.NvsTimelineCaption;
import com.meicam.sdk.NvsTimelineCompoundCaption;
import com.meicam.sdk.NvsVideoClip;
import com.meicam.sdk.NvsVideoResolution;
import com.meicam.sdk.NvsVideoTrack;
import com.veltatix.player.common.utils.CommonUtil;
import com.veltatix.player.common.utils.Logger;
import com.veltatix.player.common.utils.ScreenUtils;
import com.veltatix.player.common.utils.TimeUtils;
import com.veltatix.player.view.DrawRect;
import com.veltatix.storyboard.catpeople.data.StoryData;
import com.veltatix.storyboard.catpeople.utils.TimeLineUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Also handles the filter and voice tab switch and the save and delete buttons through its own
 * onCheckedChanged and onClick.
 */
public class VideoEditActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {
    private static final String TAG = "VideoEditActivity";
    /**
     * These extra keys are shared by start(), which writes them, and initData, which reads them
     * back, so both sides must use the same constants.
     */
    private static final String CAT_VIDEO_PATH_KEY = "catVideoPath";
    private static final String PERSON_VIDEO_PATH_KEY = "personVideoPath";
    private static final String CAT_VIDEO_JSON = "catVideoJson";
    private static final String PERSON_VIDEO_JSON = "personVideoJson";
    private RelativeLayout rlRoot;
    /**
     * Both popups inflate the same warning layout and differ only in their message text and in
     * what the confirm button does.
     */
    private PopupWindow popWarn, mPopPayRemind;
    private RecyclerView rvFilter, rvChangeVoice;
    private RadioGroup rgFilter;
    private TextView tvSave;
    private ImageView ivDelete;

    private String mStrCatVideoPath;
    private String mStrPersonVideoPath;
    private String mStrCatVideoJson;
    private String mStrPersonVideoJson;
    /**
     * The main track holds the cat clip, the fx track holds the person clip, and the audio track
     * holds the person file's sound; mAudioTrack carries all audible output because both video
     * tracks are muted.
     */
    private NvsVideoTrack mVideoTrackMain;
    private NvsVideoTrack mVideoTrackFx;
    private NvsAudioTrack mAudioTrack;
    private NvsTimeline mTimeline;
    private NvsLiveWindow mLiveWindow;
    private Repository repository;
    private final String FragmentTag = "CompileVideoFragment";
    private CompileVideoFragment mCompileVideoFragment;
    private FilterAdapter filterAdapter;
    private FilterAdapter voiceChageAdapter;
    /**
     * Position 0 of each list is a "none" entry, so adapter positions map directly onto these
     * lists.
     */
    private List<FilterBean> filterBeanList = new ArrayList<>();
    private List<FilterBean> voiceBeanList = new ArrayList<>();

    /**
     * Holds the live window corners in the order built by setFourPointToList; while this stays
     * null, checkInLiveWindow accepts every position.
     */
    private List<PointF> pointFListLiveWindow;
    protected VideoClipFxInfo mVideoClipFxInfo;

    private static final float DEFAULT_SCALE_VALUE = 1;

    private View mPlayBar;
    private View mPlayButton;
    private SeekBar mSeekBar;
    private ImageView mPlayButtonImage;
    private TextView mCurrentPlaytimeView;
    private TextView mTotalDurationView;

    /* 编辑模式：0 字幕，1 贴纸，2 水印，4 组合字幕 */
    private int mEditMode = 0;
    private RelativeLayout mPlayerLayout;
    private DrawRect mDrawRect;

    /**
     * These hold the last chosen adapter position, so tapping the same item again replays the
     * preview instead of re-applying the effect.
     */
    private int mSelectedFilterPos = 0;
    private int mSelectedVoicePos = 0;

    /**
     * These message codes are handled by mHandler; MSG_ADD_FX_SUCCESS comes from the mixing
     * thread, and MESSAGE_RESET_PLATBACK_STATE comes from the end-of-playback callback.
     */
    private static final int MESSAGE_RESET_PLATBACK_STATE = 101;
    private static final int MSG_ADD_FX_SUCCESS = 100;

    /**
     * Holds the timeline position in microseconds derived from the seek bar; a voice change seeks
     * to it, and releasing the bar plays from it.
     */
    private long currentTime = 0;
    /**
     * mStartTime is the offset that seek bar and time label values are measured from. When
     * mMaxDuration is positive, it overrides the timeline duration in getDuration.
     */
    private long mStartTime, mMaxDuration;

    /**
     * The two video clips and the audio clip are created in initTimeline and mixVideo and are then
     * trimmed together, so their lengths must stay matched.
     */
    private NvsVideoClip mBgVideoClip, mFxVideoClip;
    private NvsAudioClip mFxAudioClip;
    private NvsTimelineCaption mCurCaption;
    private NvsTimelineCompoundCaption mCurCompoundCaption;
    /**
     * Toggles between 0, which means audible at gain 1, and 1, which means muted at gain 0, and is
     * mirrored into the DrawRect icon.
     */
    private int mStickerMuteIndex;
    private NvsTimelineAnimatedSticker mCurAnimateSticker;

    /**
     * Asset-relative path of the storyboard template passed to TimeLineUtils.addStoryBoardFx for
     * the overlay effect.
     */
    private static final String PATH_STORY = "petpeople/petpeople.xml";

    private AssetEditListener mAssetEditListener;

    /**
     * Starts false and is set by onResume, either directly from the channel check or later by the
     * asynchronous getIsPay reply. Until it becomes true, playback, seeking and effect taps only
     * show the pay reminder.
     */
    private boolean mIsPay = false;

    private RelativeLayout rlytProgress;

    /**
     * The handler is created on the main thread and bound to its looper, so messages sent from the
     * mixing thread or engine callbacks update views safely.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Runs after mixVideo finishes: it hides the progress overlay, seeks to frame 0 to
                // show a still, refreshes the total duration and, for paid users, starts playback.
                case MSG_ADD_FX_SUCCESS:
                    rlytProgress.setVisibility(View.GONE);
                    updatePlaySeekBar();
                    mTotalDurationView.setText(TimeUtils.formatTimeStrWithUs(getDuration()));
                    if (mIsPay) {
                        if (getCurrentEngineState()== NvsStreamingContext.STREAMING_ENGINE_STATE_PLAYBACK) {
                            stopEngine();
                        } else {
                            if (mTimeline == null) {
                                return;
                            }
                            // endTime reduces to getDuration() + mStartTime; for example, start 0,
                            // position 3 s and duration 10 s give 3 − 0 = 3 s played and 10 + 3 −
                            // 3 = 10 s as the end.
                            long curTimeStamp = getNvsStreamingContext().getTimelineCurrentPosition(mTimeline);
                            long playedTime = curTimeStamp - mStartTime;
                            long endTime = getDuration() + curTimeStamp - playedTime;
                            playVideo(curTimeStamp, endTime);
                        }
                    }
                    break;
                // Sent on end of file, so paid users get looped playback from mStartTime over the
                // full duration.
                case MESSAGE_RESET_PLATBACK_STATE:
                    if (mIsPay) {
                        playVideo(mStartTime, mStartTime + getDuration());
                    }
                    break;
            }
        }
    };

    /**
     * Packs the two video paths and their point-file paths as extras and starts for a result with
     * the edit request code; callers then watch for START_VIDEO_EDIT_RESULT_CODE.
     */
    public static void start(Activity activity, String catVideoPath, String personVideoPath, String catVideoJson, String personVideoJson) {
        Intent intent = new Intent(activity, VideoEditActivity.class);
        intent.putExtra(CAT_VIDEO_PATH_KEY, catVideoPath);
        intent.putExtra(PERSON_VIDEO_PATH_KEY, personVideoPath);
        intent.putExtra(CAT_VIDEO_JSON, catVideoJson);
        intent.putExtra(PERSON_VIDEO_JSON, personVideoJson);
        activity.startActivityForResult(intent, RequestCodeUtils.START_VIDEO_EDIT_REQUEST_CODE);
    }

    /**
     * Reuses the process-wide streaming context and only initializes it with the bundled license
     * asset when none exists yet; every engine call in this class goes through here.
     */
    private NvsStreamingContext getNvsStreamingContext() {
        NvsStreamingContext instance = NvsStreamingContext.getInstance();
        if (instance == null) {
            instance = NvsStreamingContext.init(this.mContext, "assets:/SenseME.lic");
        }
        return instance;
    }

    /**
     * Reads rlytProgress, which is assigned in initView, so initView must already have run when
     * this is called.
     */
    @Override
    protected void initData() {
        mStrCatVideoPath = getIntent().getStringExtra(CAT_VIDEO_PATH_KEY);//猫视频路径
        mStrPersonVideoPath = getIntent().getStringExtra(PERSON_VIDEO_PATH_KEY);//人视频路径
        mStrCatVideoJson = getIntent().getStringExtra(CAT_VIDEO_JSON);//猫视频json
        mStrPersonVideoJson = getIntent().getStringExtra(PERSON_VIDEO_JSON);//人视频json
        // If no streaming context exists, nothing else is set up and the screen stays without a
        // timeline.
        if (!initTimeline()) {
            return;
        }
        initVideoPlay();
        initCompileVideoFragment();
        initVeltaTixFilter();
        initVeltaTixVoice();
        this.repository = new Repository(this.mContext);
        rlytProgress.setOnClickListener(this);
        rlytProgress.setVisibility(View.VISIBLE);
        // Mixing reads file info and applies the storyboard effect on a pool thread; the overlay
        // stays visible until the handler message hides it.
        ThreadPoolUtils.newInstance().execute(new Runnable() {
            @Override
            public void run() {
                mixVideo();
            }
        });
    }

    /**
     * Must run after initTimeline, because it uses mVideoTrackFx, mBgVideoClip and mFxAudioClip
     * created there.
     */
    private void mixVideo() {
        stopEngine();
        // The person clip is appended only here, after the cat clip already sits on the main
        // track.
        mFxVideoClip = mVideoTrackFx.appendClip(mStrPersonVideoPath);
        NvsAVFileInfo nvsAVFileInfo = getNvsStreamingContext().getAVFileInfo(mStrCatVideoPath);
        NvsAVFileInfo fileInfo = getNvsStreamingContext().getAVFileInfo(mStrPersonVideoPath);
        long bgDuration = nvsAVFileInfo.getDuration();
        long fxDuration = fileInfo.getDuration();
        // The longer clip is cut to the shorter one's length; for example, a 12 s cat video with a
        // 10 s person video sets the cat clip's trim-out to 10 s.
        if (bgDuration < fxDuration) {
            mFxVideoClip.changeTrimOutPoint(bgDuration, true);
        } else {
            mBgVideoClip.changeTrimOutPoint(fxDuration, true);
        }
        // StoryData bundles both clip paths, their point files and the template path so the
        // storyboard effect can relate the person layer to the cat layer.
        StoryData storyData = new StoryData();
        storyData.setFxClipPath(mStrPersonVideoPath)
                .setMainClipPath(mStrCatVideoPath)
                .setFxClipPointPath(mStrPersonVideoJson)
                .setMainClipPointPath(mStrCatVideoJson)
                .setStoryTemplate(PATH_STORY);
        // Applies the storyboard effect that links the fx clip to the background clip, and may
        // change the fx clip's trim, which the audio clip copies below.
        TimeLineUtils.addStoryBoardFx(this, mFxVideoClip, mBgVideoClip, storyData, false);

        LogUtils.e("测试", "trimIn = " + mFxVideoClip.getTrimIn() + " trimOut = " + mFxVideoClip.getTrimOut());

        // The audio clip copies the fx video clip's trim window so the separate sound stays in
        // sync with the person layer.
        mFxAudioClip.changeTrimInPoint(mFxVideoClip.getTrimIn(), true);
        mFxAudioClip.changeTrimOutPoint(mFxVideoClip.getTrimOut(), true);

        // Mutes the person video track so its sound is heard only once, through mAudioTrack.
        mVideoTrackFx.setVolumeGain(0, 0);

        // Hands control back to the main thread through mHandler rather than touching views from
        // this worker thread.
        mHandler.sendEmptyMessage(MSG_ADD_FX_SUCCESS);
    }

    /**
     * Seeks to time 0 so the live window shows the first mixed frame.
     */
    private void updatePlaySeekBar() {
        getNvsStreamingContext().seekTimeline(mTimeline, 0, NvsStreamingContext.VIDEO_PREVIEW_SIZEMODE_LIVEWINDOW_SIZE, 1);
    }

    /**
     * Binds views and listeners, builds both effect adapters, and prepares both popups; the effect
     * lists are filled later in initData.
     */
    @Override
    protected void initView() {
        rlRoot = findViewById(R.id.rlyt_root);
        rvFilter = findViewById(R.id.rv_filter);
        rvChangeVoice = findViewById(R.id.rv_change_voice);
        rgFilter = findViewById(R.id.rg_filter);
        tvSave = findViewById(R.id.tv_save);
        ivDelete = findViewById(R.id.iv_delete);
        mLiveWindow = findViewById(R.id.live_window);
        mPlayerLayout = findViewById(R.id.playerLayout);
        mPlayBar = findViewById(R.id.playBarLayout);
        mPlayButton = findViewById(R.id.playLayout);
        mCurrentPlaytimeView = findViewById(R.id.currentPlaytime);
        mTotalDurationView = findViewById(R.id.totalDuration);
        mSeekBar = findViewById(R.id.playSeekBar);
        mPlayButtonImage = findViewById(R.id.playImage);
        mDrawRect = findViewById(R.id.draw_rect);

        ivDelete.setOnClickListener(this);
        tvSave.setOnClickListener(this);
        rgFilter.setOnCheckedChangeListener(this);
        rlytProgress = (RelativeLayout) findViewById(R.id.rlyt_progress);
        // Falls back to an empty VideoClipFxInfo when the shared TimelineData has none, so the
        // field is not null.
        mVideoClipFxInfo = TimelineData.instance().getVideoClipFxData();
        if (mVideoClipFxInfo == null) {
            mVideoClipFxInfo = new VideoClipFxInfo();
        }

        /* 初始化滤镜布局 */
        filterAdapter = new FilterAdapter(mContext);
        // Position 0 clears the timeline filter by passing an empty id; any other position applies
        // that item's installed package id, and every path ends by replaying from time 0.
        filterAdapter.setOnItemClickListener(new AFinalRecyclerViewAdapter.OnItemClickListener<FilterBean>() {
            @Override
            public void onItemClick(View view, int position, FilterBean data) {
                if (mIsPay) {
                    if (view.getId() == R.id.ll_filter) {
                        /* 滤镜第一个为无，如果是第一个则去除滤镜特效，否则添加滤镜特效 */
                        if (mSelectedFilterPos == position) {
                            playComposeVideo();
                            return;
                        }
                        mSelectedFilterPos = position;
                        if (position == 0) {
                            TimelineUtil.addTimeLineVideoFx(mTimeline, "");
                        } else {
                            String filterId = data.getPackageId();
                            TimelineUtil.addTimeLineVideoFx(mTimeline, filterId);
                        }
                        playComposeVideo();
                    }
                } else {
                    showPayRemindPop();
                }
            }

            @Override
            public void onItemLongClick(View view, int position, FilterBean data) {

            }
        });
        voiceChageAdapter = new FilterAdapter(mContext);
        voiceChageAdapter.setOnItemClickListener(new AFinalRecyclerViewAdapter.OnItemClickListener<FilterBean>() {
            @Override
            public void onItemClick(View view, int position, FilterBean data) {
                // Voice items change the fx on the audio clip rather than on the timeline, because
                // the audible sound comes only from mFxAudioClip.
                if (mIsPay) {
                    if (view.getId() == R.id.ll_filter) {
                        if (mSelectedVoicePos == position) {
                            playComposeVideo();
                            return;
                        }
                        mSelectedVoicePos = position;
                        // Removes the fx at index 0 before any new one is appended, so at most one
                        // voice effect is attached at a time.
                        mFxAudioClip.removeFx(0);
                        // The "None" entry stops after the removal; every other id is appended as
                        // a built-in audio fx name.
                        if (!"None".equals(data.getPackageId())) {
                            mFxAudioClip.appendFx(data.getPackageId());
                            Log.e("aaaaa", currentTime + " ");
                            seekTimeline(currentTime);
                        }
                        playComposeVideo();
                    }
                } else {
                    showPayRemindPop();
                }
            }

            @Override
            public void onItemLongClick(View view, int position, FilterBean data) {

            }
        });
        // Toggles playback: if the engine is playing, it stops; otherwise it resumes from the
        // current timeline position to getDuration() + mStartTime.
        mPlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mIsPay) {
                    if (getCurrentEngineState() == NvsStreamingContext.STREAMING_ENGINE_STATE_PLAYBACK) {
                        stopEngine();
                    } else {
                        if (mTimeline == null) {
                            return;
                        }
                        long curTimeStamp = getNvsStreamingContext().getTimelineCurrentPosition(mTimeline);
                        long playedTime = curTimeStamp - mStartTime;
                        long endTime = getDuration() + curTimeStamp - playedTime;
                        playVideo(curTimeStamp, endTime);
                    }
                } else {
                    showPayRemindPop();
                }
            }
        });

        // Maps the 0 to 100 seek bar onto the timeline in microseconds. For unpaid users, it snaps
        // back to 0 and shows the reminder.
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (mIsPay) {
                    // For example, a 10,000,000 µs duration at progress 25 gives 2,500,000 µs plus
                    // mStartTime; only user drags seek, while engine-driven updates just refresh
                    // currentTime.
                    currentTime = (getDuration() * progress / 100) + mStartTime;
                    if (fromUser) {
                        seekTimeline(currentTime, 0);
                        updateCurPlayTime(currentTime);
                    }
                } else {
                    mSeekBar.setProgress(0);
                    showPayRemindPop();
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {


            }

            // When the drag ends, it plays from the chosen point; the end time passes the timeline
            // end unless mStartTime and currentTime are both 0.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (mIsPay) {
                    playVideo(currentTime, currentTime + getDuration());
                }
            }
        });

        // Both effect rows scroll horizontally and share FilterAdapter, with one adapter per list.
        rvFilter.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        rvFilter.setAdapter(filterAdapter);

        rvChangeVoice.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        rvChangeVoice.setAdapter(voiceChageAdapter);

        // Both popups are built once here and only shown or dismissed later.
        initWarnPop();
        initPayRemindPop();
    }

    public int getCurrentEngineState() {
        return getNvsStreamingContext().getStreamingEngineState();
    }

    /**
     * Plays from startTime to endTime on mTimeline at live-window preview size.
     */
    public void playVideo(long startTime, long endTime) {
        getNvsStreamingContext().playbackTimeline(mTimeline, startTime, endTime, NvsStreamingContext.VIDEO_PREVIEW_SIZEMODE_LIVEWINDOW_SIZE, true, 0);
    }

    /**
     * Connects the live window before sizing it, then resets the play bar and installs the gesture
     * listeners.
     */
    private void initVideoPlay() {
        getNvsStreamingContext().connectTimelineWithLiveWindow(mTimeline, mLiveWindow);
        setLiveWindowRatio();
        initPlayBar();
        initDrawRectListener();
    }

    /**
     * Re-checks the pay state on every resume, for example after returning from PayActivity or the
     * login screen, then resizes the window and re-registers the listeners.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // For this fixed channel name, effects are unlocked without a server check.
        if ("GoogleStore".equals(UMengHelper.getChannelName(mContext))) {
            mIsPay = true;
        } else {
            getIsPay();
        }
        setLiveWindowRatio();
        initPlayBar();
        initDrawRectListener();
    }

    /**
     * Maps DrawRect gestures from view space into the live window's canonical space and applies
     * them to the current caption, sticker or compound caption based on mEditMode, then seeks to
     * redraw.
     */
    private void initDrawRectListener() {
        mDrawRect.setOnTouchListener(new DrawRect.OnTouchListener() {
            @Override
            public void onDrag(PointF startPoint, PointF endPoint) {
                // The translation is the difference of the two mapped points, so it is measured in
                // canonical units and not pixels.
                PointF startf = mLiveWindow.mapViewToCanonical(startPoint);
                PointF endf = mLiveWindow.mapViewToCanonical(endPoint);
                PointF translation = new PointF(endf.x - startf.x, endf.y - startf.y);
                if (mEditMode == 0) {
                    if (mCurCaption != null) {
                        mCurCaption.translateCaption(translation);
                        updateCaptionCoordinate(mCurCaption);
                        seekTimeline(getNvsStreamingContext().getTimelineCurrentPosition(mTimeline), 2);
                    }
                } else if (mEditMode == 1) {
                    if (mCurAnimateSticker != null) {
                        mCurAnimateSticker.translateAnimatedSticker(translation);
                        updateAnimateStickerCoordinate(mCurAnimateSticker);
                        seekTimeline(getNvsStreamingContext().getTimelineCurrentPosition(mTimeline), 4);
                    }
                } else if (mEditMode == 2) {
                    // Watermark mode moves only the drawn rectangle, and only if every corner
                    // stays inside the live window.
                    updateWaterMarkPositionOnDrag(translation.x, translation.y, mDrawRect.getDrawRect());
                } else if (mEditMode == 4) {
                    if (mCurCompoundCaption != null) {
                        mCurCompoundCaption.translateCaption(translation);
                        updateCompoundCaptionCoordinate(mCurCompoundCaption);
                        seekTimeline(getNvsStreamingContext().getTimelineCurrentPosition(mTimeline), 2);
                    }
                }
                // Listener callbacks fire after the timeline object has changed, and only when a
                // listener is set.
                if (mAssetEditListener != null) {
                    mAssetEditListener.onAssetTranstion();
                }
            }

            @Override
            public void onScaleAndRotate(float scale, PointF anchor, float rotation) {
                // The anchor is mapped once and then shared by scaling and rotating.
                PointF anchorf = mLiveWindow.mapViewToCanonical(anchor);
                if (mEditMode == 0) {
                    if (mCurCaption != null) {
                        mCurCaption.scaleCaption(scale, anchorf);
                        mCurCaption.rotateCaption(rotation);
                        updateCaptionCoordinate(mCurCaption);
                        seekTimeline(getNvsStreamingContext().getTimelineCurrentPosition(mTimeline), 2);
                    }
                } else if (mEditMode == 1) {
                    if (mCurAnimateSticker != null) {
                        mCurAnimateSticker.scaleAnimatedSticker(scale, anchorf);
                        mCurAnimateSticker.rotateAnimatedSticker(rotation);
                        updateAnimateStickerCoordinate(mCurAnimateSticker);
                        seekTimeline(getNvsStreamingContext().getTimelineCurrentPosition(mTimeline), 4);
                    }
                } else if (mEditMode == 4) {
                    if (mCurCompoundCaption != null) {
                        mCurCompoundCaption.scaleCaption(scale, anchorf);
                        mCurCompoundCaption.rotateCaption(rotation, anchorf);
                        float sx = mCurCompoundCaption.getScaleX();
                        float sy = mCurCompoundCaption.getScaleY();
                        // A compound caption cannot shrink below its base size when both axes
                        // reach 1 or less; for example, 0.8 by 0.9 resets to 1 by 1, but 0.8 by
                        // 1.2 is kept.
                        if (sx <= 1 && sy <= 1) {
                            mCurCompoundCaption.setScaleX(1);
                            mCurCompoundCaption.setScaleY(1);
                        }
                        updateCompoundCaptionCoordinate(mCurCompoundCaption);
                        seekTimeline(getNvsStreamingContext().getTimelineCurrentPosition(mTimeline), 2);
                    }
                }
                if (mAssetEditListener != null) {
                    mAssetEditListener.onAssetScale();
                }
            }

            // Deletion is left to the listener; nothing is removed here.
            @Override
            public void onDel() {
                if (mAssetEditListener != null) {
                    mAssetEditListener.onAssetDelete();
                }
            }

            @Override
            public void onTouchDown(PointF point) {
                if(mAssetEditListener != null){
                    mAssetEditListener.onAssetSelected(point);
                }
            }

            @Override
            public void onAlignClick() {
                // Only caption mode reacts; the alignment cycles 0, 1, 2, 0, and the DrawRect icon
                // follows.
                if (mEditMode == 0) {
                    if (mCurCaption == null)
                        return;
                    /* 对齐方式循环切换：0 -> 1 -> 2 -> 0 */
                    switch (mCurCaption.getTextAlignment()) {
                        case 0:
                            mCurCaption.setTextAlignment(1);
                            setAlignIndex(1);
                            break;
                        case 1:
                            mCurCaption.setTextAlignment(2);
                            setAlignIndex(2);
                            break;
                        case 2:
                            mCurCaption.setTextAlignment(0);
                            setAlignIndex(0);
                            break;
                        default:
                            break;
                    }
                    seekTimeline(getNvsStreamingContext().getTimelineCurrentPosition(mTimeline), 2);
                    if (mAssetEditListener != null) {
                        mAssetEditListener.onAssetAlign(mCurCaption.getTextAlignment());
                    }
                }
            }

            @Override
            public void onHorizFlipClick() {
                // Only sticker mode reacts; it flips the sticker, redraws its outline with the
                // flipped vertex order, and reports the new flip state.
                if (mEditMode == 1) {
                    if (mCurAnimateSticker == null)
                        return;
                    boolean horiFlip = mCurAnimateSticker.getHorizontalFlip();
                    mCurAnimateSticker.setHorizontalFlip(!horiFlip);
                    updateAnimateStickerCoordinate(mCurAnimateSticker);
                    seekTimeline(getNvsStreamingContext().getTimelineCurrentPosition(mTimeline), 4);
                    if (mAssetEditListener != null) {
                        mAssetEditListener.onAssetHorizFlip(!horiFlip);
                    }
                }
            }

            // A tap outside the rectangle acts like the play button, including its pay check.
            @Override
            public void onBeyondDrawRectClick() {
                mPlayButton.callOnClick();
            }
        });

        mDrawRect.setDrawRectClickListener(new DrawRect.onDrawRectClickListener() {
            @Override
            public void onDrawRectClick(int type) {
            }
        });

        mDrawRect.setStickerMuteListenser(new DrawRect.onStickerMuteListenser() {
            @Override
            public void onStickerMute() {
                if (mCurAnimateSticker == null) {
                    return;
                }
                // Each tap flips the index; for example, 0 becomes 1 and sets the volume gain to 0
                // on both channels.
                mStickerMuteIndex = (mStickerMuteIndex == 0) ? 1 : 0;
                float volume = (mStickerMuteIndex == 0) ? 1.f : 0f;
                mCurAnimateSticker.setVolumeGain(volume, volume);
                setStickerMuteIndex(mStickerMuteIndex);
            }

        });
    }

    /**
     * Keeps the field and the DrawRect mute icon in step.
     */
    public void setStickerMuteIndex(int index) {
        mStickerMuteIndex = index;
        mDrawRect.setStickerMuteIndex(index);
    }

    public void setAlignIndex(int index) {
        mDrawRect.setAlignIndex(index);
    }

    /**
     * Shifts each corner by the drag delta; dy is subtracted because the delta comes from
     * canonical coordinates, where the code treats the y direction as opposite to view y.
     */
    private void updateWaterMarkPositionOnDrag(float dx, float dy, List<PointF> drawRectArea) {
        List<PointF> assetViewVertices = new ArrayList<>();
        for (PointF point : drawRectArea) {
            assetViewVertices.add(new PointF(point.x + dx, point.y - dy));
        }
        // If any corner would leave the window, the whole move is dropped and the rectangle keeps
        // its last position.
        if (checkInLiveWindow(assetViewVertices)) {
            mDrawRect.setDrawRect(assetViewVertices, 2);
        }
    }

    /**
     * Draws the outer box and one box per sub-caption; a sub-caption with fewer than four vertices
     * is skipped rather than drawn.
     */
    public void updateCompoundCaptionCoordinate(NvsTimelineCompoundCaption caption) {
        if (caption == null)
            return;
        // With fewer than four outer vertices nothing is drawn, because DrawRect needs a full
        // quadrilateral.
        List<PointF> captionVertices = caption.getCompoundBoundingVertices(2);
        if (captionVertices == null || captionVertices.size() < 4)
            return;

        List<PointF> assetViewVerticesList = getAssetViewVerticesList(captionVertices);
        List<List<PointF>> subCaptionViewVList = new ArrayList<>();
        for (int i = 0, size = caption.getCaptionCount(); i < size; i++) {
            List<PointF> subCaptionVertices = caption.getCaptionBoundingVertices(i, 0);
            if (subCaptionVertices != null && subCaptionVertices.size() >= 4) {
                List<PointF> subCaptionViewVertices = getAssetViewVerticesList(subCaptionVertices);
                subCaptionViewVList.add(subCaptionViewVertices);
            }
        }
        mDrawRect.setCompoundDrawRect(assetViewVerticesList, subCaptionViewVList, 4);
    }

    /**
     * Stores the window as corners from (0,0) to (w,h).
     */
    private void setPointFListLiveWindow(int w, int h) {
        Logger.e(TAG, "liveWindow的四个角坐标  0  " + w + "  " + 0 + "  " + h);
        pointFListLiveWindow = setFourPointToList(0, w, 0, h);
    }

    /**
     * The order is top-left, bottom-left, bottom-right, top-right, so index 0 holds the minimum
     * corner and index 2 the maximum corner, which checkInLiveWindow relies on.
     */
    private List<PointF> setFourPointToList(float x0, float x1, float y0, float y1) {
        List<PointF> pointFList = new ArrayList<>();
        pointFList.add(new PointF(x0, y0));
        pointFList.add(new PointF(x0, y1));
        pointFList.add(new PointF(x1, y1));
        pointFList.add(new PointF(x1, y0));
        return pointFList;
    }

    /**
     * Returns false as soon as one vertex falls outside the stored bounds, and returns true when
     * bounds are not set.
     */
    private boolean checkInLiveWindow(List<PointF> assetViewVertices) {
        if (pointFListLiveWindow != null) {
            // Uses corners 0 and 2 as the minimum and maximum; for example, a 1080 by 1920 window
            // accepts x from 0 to 1080 and y from 0 to 1920.
            float leftX = pointFListLiveWindow.get(0).x;
            float rightX = pointFListLiveWindow.get(2).x;
            float topY = pointFListLiveWindow.get(0).y;
            float bottomY = pointFListLiveWindow.get(2).y;
            for (PointF pointF : assetViewVertices) {
                if (pointF.x < leftX || pointF.x > rightX || pointF.y < topY || pointF.y > bottomY) {
                    Logger.e(TAG, "checkInLiveWindow " + leftX + "       " + pointF.x + "      " + rightX);
                    Logger.e(TAG, "checkInLiveWindow " + topY + "       " + pointF.y + "      " + bottomY);
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Converts the sticker's canonical bounds into view points for the DrawRect outline in sticker
     * mode.
     */
    public void updateAnimateStickerCoordinate(NvsTimelineAnimatedSticker animatedSticker) {
        if (animatedSticker == null)
            return;
        List<PointF> captionVertices = animatedSticker.getBoundingRectangleVertices();
        if (captionVertices == null || captionVertices.size() < 4)
            return;
        boolean horiFlip = animatedSticker.getHorizontalFlip();
        // A flipped sticker reports its corners mirrored, so swapping 0 with 3 and 1 with 2
        // restores the left-to-right order DrawRect expects.
        if (horiFlip) {
            Collections.swap(captionVertices, 0, 3);
            Collections.swap(captionVertices, 1, 2);
        }
        List<PointF> assetViewVertices = getAssetViewVerticesList(captionVertices);
        mDrawRect.setDrawRect(assetViewVertices, 1);
    }

    /**
     * Same conversion as for stickers, but with no flip handling, drawn in caption mode.
     */
    public void updateCaptionCoordinate(NvsTimelineCaption caption) {
        if (caption == null)
            return;
        List<PointF> compoundCaptionVertices = caption.getBoundingRectangleVertices();
        if (compoundCaptionVertices == null || compoundCaptionVertices.size() < 4)
            return;
        List<PointF> assetViewVertices = getAssetViewVerticesList(compoundCaptionVertices);
        mDrawRect.setDrawRect(assetViewVertices, 0);
    }

    /**
     * Maps each canonical point through the live window into view pixels, keeping the input order.
     */
    private List<PointF> getAssetViewVerticesList(List<PointF> captionVertices) {
        List<PointF> assetViewVertices = new ArrayList<>();
        for (int i = 0; i < captionVertices.size(); i++) {
            assetViewVertices.add(mLiveWindow.mapCanonicalToView(captionVertices.get(i)));
        }
        return assetViewVertices;
    }

    /**
     * Resets the current-time label to zero and shows the total from getDuration.
     */
    private void initPlayBar() {
        mCurrentPlaytimeView.setText(TimeUtils.formatTimeStrWithUs(0));
        mTotalDurationView.setText(TimeUtils.formatTimeStrWithUs(getDuration()));
    }

    /**
     * Halts playback or seeking on the shared context; the play icon then updates through the
     * engine state callback.
     */
    public void stopEngine() {
        if (getNvsStreamingContext() != null) {
            getNvsStreamingContext().stop();
        }
    }

    /**
     * Timeline sizes set in initTimeline are 720 by 1280, which picks the portrait ratio 4.
     */
    private void setLiveWindowRatio() {
        if (mTimeline == null)
            return;
        NvsVideoResolution nvsVideoResolution = mTimeline.getVideoRes();
        int videoWidth = nvsVideoResolution.imageWidth;
        int videoHeight = nvsVideoResolution.imageHeight;
        /* 横屏 16:9，竖屏 9:16 */
        int ratio = videoWidth > videoHeight ? 1 : 4;
        setLiveWindowRatio(ratio);
        connectTimelineWithLiveWindow();
    }

    /* 比例：1 为 16:9，2 为 1:1，4 为 9:16，8 为 3:4，16 为 4:3 */
    private void setLiveWindowRatio(int aspectRatio) {
        // The layout size is computed from the screen size minus the status bar; for example, a
        // 1080 by 2340 screen with an 80 px bar gives maxHeight 2260.
        ViewGroup.LayoutParams layoutParams = mPlayerLayout.getLayoutParams();
        int statusBarH = ScreenUtils.getStatusBarHeight(mContext);
        int maxWidth = ScreenUtils.getScreenWidth(mContext);
        int maxHeight = ScreenUtils.getScreenHeight(mContext) - statusBarH;
        // Portrait ratio 4 with maxHeight 2260 gives a width of 2260 × 9 / 16, which integer
        // division turns into 1271 and a height of 2260.
        switch (aspectRatio) {
            case 2:
                layoutParams.width = maxWidth;
                layoutParams.height = maxWidth;
                // The square case shrinks to the available height when the screen is wider than it
                // is tall.
                if(maxHeight < maxWidth){
                    layoutParams.width = maxHeight;
                    layoutParams.height = maxHeight;
                }
                break;

            case 1:
                layoutParams.width = maxWidth;
                layoutParams.height = maxWidth * 9 / 16;
                break;

            case 4:
                layoutParams.width = maxHeight * 9 / 16;
                layoutParams.height = maxHeight;
                break;

            case 8:
                layoutParams.width = maxWidth;
                layoutParams.height = maxWidth * 3 / 4;
                break;

            case 16:
                layoutParams.width = maxHeight * 3 / 4;
                layoutParams.height = maxHeight;
                break;
            default:
                layoutParams.width = maxWidth;
                layoutParams.height = maxWidth * 9 / 16;
                break;
        }

        mPlayerLayout.setLayoutParams(layoutParams);
        // Fill mode is applied after resizing so the preview fits the new box.
        mLiveWindow.setFillMode(1);
    }

    /**
     * Registers every engine callback this screen relies on, then connects the window; it runs
     * from both initVideoPlay and onResume.
     */
    private void connectTimelineWithLiveWindow() {
        if (getNvsStreamingContext() == null || mTimeline == null || mLiveWindow == null)
            return;
        // Only end of file is handled here, and it is forwarded to mHandler to loop playback.
        getNvsStreamingContext().setPlaybackCallback(new NvsStreamingContext.PlaybackCallback() {
            @Override
            public void onPlaybackPreloadingCompletion(NvsTimeline nvsTimeline) {
            }

            @Override
            public void onPlaybackStopped(NvsTimeline nvsTimeline) {
            }

            @Override
            public void onPlaybackEOF(NvsTimeline nvsTimeline) {
                mHandler.sendEmptyMessage(MESSAGE_RESET_PLATBACK_STATE);
            }
        });

        // Position updates during playback and during seeking both drive the same progress update.
        getNvsStreamingContext().setPlaybackCallback2(new NvsStreamingContext.PlaybackCallback2() {
            @Override
            public void onPlaybackTimelinePosition(NvsTimeline nvsTimeline, long l) {
                updatePlayProgress(l);
            }
        });

        getNvsStreamingContext().setSeekingCallback(new NvsStreamingContext.SeekingCallback() {
            @Override
            public void onSeekingTimelinePosition(NvsTimeline nvsTimeline, long l) {
                updatePlayProgress(l);
            }
        });

        // Swaps the play and pause icon so it always follows the engine state rather than the last
        // button press.
        getNvsStreamingContext().setStreamingEngineCallback(new NvsStreamingContext.StreamingEngineCallback() {
            @Override
            public void onStreamingEngineStateChanged(int i) {
                if (i == NvsStreamingContext.STREAMING_ENGINE_STATE_PLAYBACK) {
                    mPlayButtonImage.setBackgroundResource(R.mipmap.icon_pause);
                } else {
                    mPlayButtonImage.setBackgroundResource(R.mipmap.icon_play);
                }
            }

            @Override
            public void onFirstVideoFramePresented(NvsTimeline nvsTimeline) {
            }
        });

        // Tapping the live window acts like the play button.
        getNvsStreamingContext().connectTimelineWithLiveWindow(mTimeline, mLiveWindow);
        mLiveWindow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPlayButton.callOnClick();
            }
        });
    }

    /**
     * Progress is (position − mStartTime) / duration × 100; for example, 2.5 s of a 10 s timeline
     * gives 25.
     */
    private void updatePlayProgress(long currentTimeStamp) {
        float progress = (currentTimeStamp - mStartTime) / (float) getDuration();
        mSeekBar.setProgress((int) (progress * 100));
        updateCurPlayTime(currentTimeStamp);
    }

    /**
     * Builds a 720 by 1280 portrait timeline with square pixels, 25 fps and 48 kHz stereo audio,
     * then adds tracks in the order main video, audio, fx video, so the fx track draws above the
     * cat track.
     */
    private boolean initTimeline() {
        if (getNvsStreamingContext() == null)
            return false;
        // The resolution object comes from a preset, and its width, height and aspect ratio are
        // then overwritten.
        NvsVideoResolution videoEditRes = CommonUtil.getVideoEditResolution(4);
        videoEditRes.imageWidth = 720;
        videoEditRes.imageHeight = 1280;
        videoEditRes.imagePAR = new NvsRational(1, 1);
        NvsRational videoFps = new NvsRational(25, 1);
        NvsAudioResolution audioEditRes = new NvsAudioResolution();
        audioEditRes.sampleRate = 48000;
        audioEditRes.channelCount = 2;
        mTimeline = getNvsStreamingContext().createTimeline(videoEditRes, videoFps, audioEditRes);
        mVideoTrackMain = mTimeline.appendVideoTrack();//猫视频
        mAudioTrack = mTimeline.appendAudioTrack();//合成音频
        mVideoTrackFx = mTimeline.appendVideoTrack();//人视频

        // Only the cat clip and the person file's audio are placed here; the person video clip is
        // added later in mixVideo.
        mBgVideoClip = mVideoTrackMain.appendClip(mStrCatVideoPath);//猫视频-轨道
        mFxAudioClip = mAudioTrack.appendClip(mStrPersonVideoPath);//合成音频

        // Mutes the cat track so the only sound comes from the person audio track.
        mVideoTrackMain.setVolumeGain(0, 0);
        return true;
    }

    /**
     * Always plays the whole timeline from 0, regardless of mStartTime and the seek bar.
     */
    private void playComposeVideo() {
        getNvsStreamingContext().playbackTimeline(mTimeline, 0, mTimeline.getDuration(), NvsStreamingContext.VIDEO_PREVIEW_SIZEMODE_LIVEWINDOW_SIZE, true, 0);
    }

    /**
     * Seeks with flag 0, meaning only the frame at the position is refreshed, with no extra flags
     * requested.
     */
    public void seekTimeline(long currentTimeStamp) {
        NvsStreamingContext.getInstance().seekTimeline(mTimeline, currentTimeStamp,
                NvsStreamingContext.VIDEO_PREVIEW_SIZEMODE_LIVEWINDOW_SIZE, 0);
    }

    /* 读取滤镜资源文件，显示在UI控件上，并添加到list中 */
    private void initVeltaTixFilter() {
        String[] filtersPackage = {};
        String[] filtersLicense = {};
        int[] iconFilters = {R.drawable.icon_filter1, R.drawable.icon_filter2, R.drawable.icon_filter3,
                R.drawable.icon_filter4, R.drawable.icon_filter5, R.drawable.icon_filter6, R.drawable.icon_filter7,
                R.drawable.icon_filter8, R.drawable.icon_filter9, R.drawable.icon_filter10};
        String[] iconNames = {getResources().getString(R.string.fair_skin),
                getResources().getString(R.string.reyes), getResources().getString(R.string.ice_cream),
                getResources().getString(R.string.chelsea), getResources().getString(R.string.wind),
                getResources().getString(R.string.youth), getResources().getString(R.string.peach),
                getResources().getString(R.string.past), getResources().getString(R.string.tsukiji),
                getResources().getString(R.string.dawn)};
        try {
            // Lists the filter packages and their licenses from assets; on an IOException both
            // arrays stay empty and only the "none" item is shown.
            filtersPackage = getResources().getAssets().list("filter");
            filtersLicense = getResources().getAssets().list("filterlic");
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The "none" item has no package id, so choosing it clears the filter.
        FilterBean none = new FilterBean();
        none.setImage(R.drawable.record_none_fx);
        none.setName(getResources().getString(R.string.no));
        none.setClean(true);
        filterBeanList.add(none);

        // Each package is paired with the license, icon and name at the same index, so the asset
        // folders must be sorted the same way and hold at most ten entries to fit the icon and
        // name arrays.
        for (int i = 0; i < filtersPackage.length; i++) {
            StringBuilder pkgId = new StringBuilder();
            int ret = NvsStreamingContext.getInstance().getAssetPackageManager().installAssetPackage(
                    "assets:/filter/" + filtersPackage[i],
                    "assets:/filterlic/" + filtersLicense[i],
                    0, true, pkgId);
            // Return codes 0 and 2 are both accepted; any other code is logged, but the item is
            // still added with whatever id was written.
            if (ret != 0 && ret != 2) {
                Log.e("chuyibo", "安装 Filter 包失败 ：" + "errorCode : " + ret + " package : " + filtersPackage[i]);
            }
            FilterBean filterBean = new FilterBean();
            filterBean.setPackageId(pkgId.toString());
            filterBean.setImage(iconFilters[i]);
            filterBean.setName(iconNames[i]);
            filterBeanList.add(filterBean);
        }
        filterAdapter.appendToList(filterBeanList);
        filterAdapter.notifyDataSetChanged();
    }

    /**
     * Server pay check before export; code 0 starts compiling, while any other code sends the user
     * to payment if logged in, or to password login otherwise.
     */
    private void isPay() {
        String token = MyApplication.mPreferenceProvider.getToken();
        repository.isPay(token)
                .compose(RxSchedulersHelper.toMain())
                .subscribe(new RxProgressDialogObserver<ResponseBean<String>>(this, true) {
                    @Override
                    protected void success(ResponseBean<String> data) {
                        if (data.getCode() == 0) {
                            saveVideoSd();
                        } else {
                            if (LoginCheckUtils.checkUserIsLogin(VideoEditActivity.this)) {
                                PayActivity.start(mContext);
                            } else {
                                Intent intent = new Intent(mContext, PwdLoginActivity.class);
                                intent.putExtra("type", RequestCodeUtils.ENTER_LOGIN_TYPE);
                                startActivity(intent);
                            }
                        }
                    }

                    @Override
                    protected void timeOut() {

                    }

                    @Override
                    protected void error(String message) {
                        Log.e("aaaa", message);
                    }
                });
    }

    /**
     * Refreshes mIsPay in the background with no progress dialog; an empty token means unpaid at
     * once, and an error or timeout keeps the previous value.
     */
    private void getIsPay() {
        String token = MyApplication.mPreferenceProvider.getToken();
        if (!StringUtils.isEmpty(token)) {
            repository.isPay(token)
                    .compose(RxSchedulersHelper.toMain())
                    .subscribe(new RxProgressDialogObserver<ResponseBean<String>>(this, false) {
                        @Override
                        protected void success(ResponseBean<String> data) {
                            if (data.getCode() == 0) {
                                mIsPay = true;
                            } else {
                                mIsPay = false;
                            }
                        }

                        @Override
                        protected void timeOut() {

                        }

                        @Override
                        protected void error(String message) {
                            Log.e("aaaa", message);
                        }
                    });
        } else {
            mIsPay = false;
        }
    }

    /**
     * The package ids are built-in audio fx names passed directly to appendFx; names and icons
     * line up with them by index.
     */
    private void initVeltaTixVoice() {
        String[] fxPackageIds = {"Cartoon Voice", "Male Voice", "Audio Echo", "Audio Wahwah", "Female Voice", "Audio Reverb"};
        String[] iconVoiceNames = {getResources().getString(R.string.cartoon),
                getResources().getString(R.string.male),
                getResources().getString(R.string.echo),
                getResources().getString(R.string.electronic),
                getResources().getString(R.string.goddess),
                getResources().getString(R.string.reverb)};
        int iconVoices[] = {R.drawable.record_fx_6, R.drawable.record_fx_5, R.drawable.record_fx_7, R.drawable.record_fx_4, R.drawable.record_fx_1, R.drawable.record_fx_3};

        FilterBean none = new FilterBean();
        none.setImage(R.drawable.record_none_fx);
        none.setName(getResources().getString(R.string.no));
        none.setPackageId("None");
        none.setClean(true);
        voiceBeanList.add(none);

        // Position 0 is the "None" entry, which the click handler treats as removing the voice
        // effect.
        for (int i = 0; i < fxPackageIds.length; i++) {
            FilterBean voiceBean = new FilterBean();
            voiceBean.setPackageId(fxPackageIds[i]);
            voiceBean.setName(iconVoiceNames[i]);
            voiceBean.setImage(iconVoices[i]);
            voiceBeanList.add(voiceBean);
        }
        voiceChageAdapter.appendToList(voiceBeanList);
        voiceChageAdapter.notifyDataSetChanged();
    }

    /**
     * Exit confirmation: cancel only closes the popup, while confirm sets the edit result code and
     * finishes without exporting.
     */
    private void initWarnPop() {
        View contentView = getLayoutInflater().inflate(R.layout.pop_view_warn_layout, null);
        TextView tvCancel = contentView.findViewById(R.id.tv_cancel);
        TextView tvSure = contentView.findViewById(R.id.tv_sure);
        TextView tvContent = contentView.findViewById(R.id.tv_content);
        tvContent.setText(ValuesUtils.getStringValues(mContext, R.string.no_save_is_exit));
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popWarn.dismiss();
            }
        });
        tvSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popWarn.dismiss();
                setResult(RequestCodeUtils.START_VIDEO_EDIT_RESULT_CODE);
                VideoEditActivity.this.finish();
            }
        });

        // The popup spans the screen width minus 60 dp and wraps its content height.
        popWarn = new PopupWindow(contentView,
                DensityUtil.getScreenWidth(this) - DensityUtil.dip2px(this, 60),
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popWarn.setFocusable(true);
        popWarn.setOutsideTouchable(true);
        popWarn.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_pop_bg));
        // Resets the window alpha dimmed by showWarnPop, however the popup was closed.
        popWarn.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
                //PopupWindow消失屏幕变亮
                Window window = getWindow();
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.alpha = 1f;
                window.setAttributes(lp);
            }
        });
    }

    /**
     * Pay reminder: confirm opens payment for logged-in users and the password login screen
     * otherwise.
     */
    private void initPayRemindPop() {
        View contentView = getLayoutInflater().inflate(R.layout.pop_view_warn_layout, null);
        TextView tvCancel = contentView.findViewById(R.id.tv_cancel);
        TextView tvSure = contentView.findViewById(R.id.tv_sure);
        TextView tvContent = contentView.findViewById(R.id.tv_content);
        tvContent.setText(ValuesUtils.getStringValues(mContext, R.string.vip_all_effects));
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopPayRemind.dismiss();
            }
        });
        tvSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopPayRemind.dismiss();
                if (LoginCheckUtils.checkUserIsLogin(VideoEditActivity.this)) {
                    PayActivity.start(mContext);
                } else {
                    Intent intent = new Intent(mContext, PwdLoginActivity.class);
                    intent.putExtra("type", RequestCodeUtils.ENTER_LOGIN_TYPE);
                    startActivity(intent);
                }
            }
        });

        mPopPayRemind = new PopupWindow(contentView,
                DensityUtil.getScreenWidth(this) - DensityUtil.dip2px(this, 60),
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopPayRemind.setFocusable(true);
        // An outside tap does not close this popup, unlike the exit popup, so the user must choose
        // a button.
        mPopPayRemind.setOutsideTouchable(false);
        mPopPayRemind.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_pop_bg));
        mPopPayRemind.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
                //PopupWindow消失屏幕变亮
                Window window = getWindow();
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.alpha = 1f;
                window.setAttributes(lp);
            }
        });
    }

    /**
     * Switches between the filter and voice rows so only one is visible.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.rb_filter:
                rvFilter.setVisibility(View.VISIBLE);
                rvChangeVoice.setVisibility(View.GONE);
                break;

            case R.id.rb_change_voice:
                rvFilter.setVisibility(View.GONE);
                rvChangeVoice.setVisibility(View.VISIBLE);
                break;

            default:
                break;
        }
    }

    /**
     * Save exports at once on the fixed channel. Elsewhere, an unpaid state shows the reminder,
     * and a paid state is re-checked on the server before exporting.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_save:
                if ("GoogleStore".equals(UMengHelper.getChannelName(mContext))) {
                    saveVideoSd();
                } else {
                    if (!mIsPay) {
                        showPayRemindPop();
                    } else {
                        isPay();
                    }
                }
                break;

            case R.id.iv_delete:
                showWarnPop();
                break;

            default:
                break;
        }
    }

    /**
     * Back opens the exit confirmation and consumes the event, so leaving happens only through the
     * popup's confirm button.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showWarnPop();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Dims the activity window to 0.6 while the popup is shown; the dismiss listener restores it.
     */
    private void showWarnPop() {
        popWarn.showAtLocation(rlRoot, Gravity.CENTER, 0, 0);
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = 0.6f;
        window.setAttributes(lp);
    }

    private void showPayRemindPop() {
        mPopPayRemind.showAtLocation(rlRoot, Gravity.CENTER, 0, 0);
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = 0.6f;
        window.setAttributes(lp);
    }

    /**
     * Shows the export fragment, hands it the current timeline, and starts compiling; its listener
     * decides when to hide it or finish.
     */
    private void saveVideoSd() {
        showFragment();
        mCompileVideoFragment.setTimeline(mTimeline);
        mCompileVideoFragment.compileVideo();
    }

    /**
     * 显示CompileVideoFragment
     */
    private void showFragment() {
        // Finds the fragment by tag and adds it only if missing; otherwise it shows the existing
        // one.
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag(FragmentTag);
        if (fragment == null) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.compilePage, mCompileVideoFragment, FragmentTag).commit();
        } else {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.show(fragment).commit();
        }
    }

    /**
     * 初始化导出视频的Fragment
     */
    private void initCompileVideoFragment() {
        // The listener hides the fragment on finish, fail or cancel; only on completion does it
        // set the result, delete the working folders and close the screen.
        mCompileVideoFragment = new CompileVideoFragment();
        mCompileVideoFragment.setCompileVideoListener(new CompileVideoFragment.OnCompileVideoListener() {
            @Override
            public void compileFinished(NvsTimeline timeline) {
                hideFragment();
            }

            @Override
            public void compileProgress(NvsTimeline timeline, int progress) {

            }

            @Override
            public void compileFailed(NvsTimeline timeline) {
                hideFragment();
            }

            @Override
            public void compileCompleted(NvsTimeline timeline, boolean isCancel) {
                hideFragment();
                setResult(RequestCodeUtils.START_VIDEO_EDIT_RESULT_CODE);
                clearNoUserFile();
                finish();
            }

            @Override
            public void compileVideoCancel() {
                hideFragment();
            }
        });
        // Adds the fragment at once and hides it, so later showFragment calls find it by tag and
        // only need to show it.
        getSupportFragmentManager().beginTransaction().add(R.id.compilePage, mCompileVideoFragment, FragmentTag).commit();
        hideFragment();
    }

    /**
     * Empties the recording, download and compile working folders after export, then scans the
     * long-cache folder as mp4 video so the result becomes visible to the media scanner.
     */
    private void clearNoUserFile() {
        FileUtils.delAllFile(SystemDir.DIR_COMPILE_CAT_VIDEO);
        FileUtils.delAllFile(SystemDir.DIR_COMPILE_PERSON_VIDEO);
        FileUtils.delAllFile(SystemDir.DIR_MONTH_FILE);
        FileUtils.delAllFile(SystemDir.DIR_RECORD_VIDEO);
        FileUtils.delAllFile(SystemDir.DIR_DOWNLOAD_CAT_VIDEO);
        FileUtils.delAllFile(SystemDir.DIR_DOWNLOAD_PERSON_VIDEO);
        MediaScannerUtil.scanFile(SystemDir.DIR_LONG_CACHE, "video/mp4");
    }

    private void hideFragment() {
        getSupportFragmentManager().beginTransaction().hide(mCompileVideoFragment).commit();
    }

    /**
     * Wraps the base context with the stored app language so resources in this screen use it.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(MultiLanguage.setLocal(newBase));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getNvsStreamingContext();
    }

    /**
     * A positive mMaxDuration takes priority over the timeline duration, and a null timeline gives
     * 0, so callers never read from a missing timeline.
     */
    public long getDuration() {
        if (mMaxDuration > 0) {
            return mMaxDuration;
        }

        if (mTimeline == null) {
            return 0;
        }
        return mTimeline.getDuration();
    }

    /**
     * Shows the time relative to mStartTime, in the same microsecond units as the total label.
     */
    private void updateCurPlayTime(long curTimeStamp) {
        mCurrentPlaytimeView.setText(TimeUtils.formatTimeStrWithUs(curTimeStamp - mStartTime));
    }

    /**
     * Unlike the one-argument version, this passes caller flags through the guarded context
     * getter.
     */
    public void seekTimeline(long currentTimeStamp, int seekFlags) {
        getNvsStreamingContext().seekTimeline(mTimeline, currentTimeStamp,
                NvsStreamingContext.VIDEO_PREVIEW_SIZEMODE_LIVEWINDOW_SIZE, seekFlags);
    }

    /**
     * Gesture callbacks for the caption or sticker edit flow; each is called after DrawRect has
     * handled the gesture, and only when mAssetEditListener is set.
     */
    public interface AssetEditListener{
        void onAssetSelected(PointF point);
        void onAssetTranstion();
        void onAssetScale();
        void onAssetAlign(int alignment);
        void onAssetHorizFlip(boolean isHorizFlip);
        void onAssetDelete();
    }


    /**
     * These accessors set which caption, compound caption or sticker the DrawRect gestures act on;
     * a null value makes the matching gesture branches do nothing.
     */
    public void setCurAnimateSticker(NvsTimelineAnimatedSticker fxItem) {
        this.mCurAnimateSticker = fxItem;
    }
    public NvsTimelineAnimatedSticker getCurAnimateSticker() {
        return mCurAnimateSticker;
    }
    public void setCurCompoundCaption(NvsTimelineCompoundCaption fxItem) {
        this.mCurCompoundCaption = fxItem;
    }

    public NvsTimelineCompoundCaption getCurrCompoundCaption() {
        return mCurCompoundCaption;
    }

    public void setCurCaption(NvsTimelineCaption fxItem) {
        this.mCurCaption = fxItem;
    }

    public NvsTimelineCaption getCurCaption() {
        return mCurCaption;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_edit;
    }
}
