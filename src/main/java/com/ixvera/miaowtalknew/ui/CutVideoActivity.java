/*
 * Hosts a screen where the user trims one video, previews the cut and turns it into mouth-shape
 * data for a cat or a person; the intent's "type" extra picks the mode. initData builds a one-clip
 * NvsTimeline from the intent, hooks it to the live window and the seek bar, and lays a thumbnail
 * strip with a draggable span over it. Dragging the span edges updates mTrimInPoint/mTrimOutPoint,
 * the stored clip trims and the preview position. Pressing finish compiles the span to a fixed
 * file. The compile-finished callback runs VideoProcessor on that file, and its result is written
 * as JSON and returned to the caller with the video path.
 */
package com.ixvera.miaowtalknew.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PointF;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvera.commoncore.utils.LogUtils;
import com.ixvera.commoncore.utils.ToastUtils;
import com.ixvera.miaowtalknew.R;
import com.ixvera.miaowtalknew.config.RequestCodeUtils;
import com.ixvera.miaowtalknew.config.SystemDir;
import com.ixvera.miaowtalknew.data.BackupData;
import com.ixvera.miaowtalknew.data.ClipInfo;
import com.ixvera.miaowtalknew.data.MouthInfo;
import com.ixvera.miaowtalknew.mediacodec.VideoProcessor;
import com.ixvera.miaowtalknew.utils.DialogDistoryUtils;
import com.ixvera.miaowtalknew.utils.TimeFormatUtil;
import com.ixvera.miaowtalknew.utils.TimelineUtil;
import com.ixvera.miaowtalknew.utils.ValuesUtils;
import com.ixvera.miaowtalknew.widget.NvsTimelineEditor;
import com.ixvera.miaowtalknew.widget.NvsTimelineTimeSpanExt;
import com.github.jokar.multilanguages.library.MultiLanguage;
import com.google.gson.Gson;
import com.meicam.sdk.NvsAudioResolution;
import com.meicam.sdk.NvsLiveWindow;
import com.meicam.sdk.NvsMultiThumbnailSequenceView;
import com.meicam.sdk.NvsRational;
import com.meicam.sdk.NvsStreamingContext;
import com.meicam.sdk.NvsTimeline;
import com.meicam.sdk.NvsVideoClip;
import com.meicam.sdk.NvsVideoResolution;
import com.meicam.sdk.NvsVideoTrack;
import com.veltatix.player.common.utils.ScreenUtils;
import com.veltatix.player.common.utils.TimeUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CutVideoActivity extends CutBaseActivity {
    private static final String TAG = "NvsTimelineTimeSpanExt";
    /**
     * Fixed compile targets, one per mode, so each cut overwrites the previous result of the same
     * mode; compileVideo picks one by mNeedAnimalDetect.
     */
    private static final String FILE_PATH_VIDEO_CAT = SystemDir.DIR_COMPILE_CAT_VIDEO + "/cat_android.mp4";
    private static final String FILE_PATH_VIDEO_PERSON = SystemDir.DIR_COMPILE_PERSON_VIDEO + "/people_android.mp4";
    /**
     * Values matched against the "type" intent extra through getType; 0 selects the cat path with
     * animal detection and muted output, 1 the person path.
     */
    public static  int TYPE_CUT_CAT = 0;
    public static  int TYPE_CUT_PERSON = 1;
    /**
     * Microseconds per seek-bar step, so each step is 0.1 s; a 12,500,000 µs timeline gives a seek
     * bar maximum of 125.
     */
    private final long BASE_VALUE = 100000;//时间基数
    /**
     * Names of the JSON files written into SystemDir.DIR_MONTH_FILE by writeMouthInfo; each run
     * deletes and rewrites the one for its mode.
     */
    private final static String FILE_NAME_MOUTH_CAT="catMonth.json";
    private final static String FILE_NAME_MOUTH_PERSON="personMonth.json";
    private int type = 0;
    /**
     * 截取视频的入点
     */
    private long mTrimInPoint = 0;
    /**
     * 截取视频的出点
     */
    private long mTrimOutPoint = 0;
    /**
     * Created anew on each processVideoAndSave call after a successful compile, and kept so its
     * callbacks can report back.
     */
    VideoProcessor mVideoProcessor;
    private ClipInfo mClipInfo = new ClipInfo();
    private NvsTimeline mTimeline;
    private NvsLiveWindow mLiveWindow;
    private RelativeLayout mPlayerLayout, mBottomLayout;
    private TextView mCurrentPlayTime;
    private TextView mTotalDurationView;
    private View mPlayBarLayout;
    private View mPlayButton;
    private SeekBar mPlaySeekBar;
    private ImageView mPlayImage;
    private TextView mTrimDurationVal;
    NvsTimelineTimeSpanExt mTimlineTimeSpanExt;
    private NvsTimelineEditor mTimelineEditor;
    private StringBuilder mTrimDurationText = new StringBuilder();
    private RelativeLayout mTrimFinish;
    private String mFromActivity = "EditActivity";
    private int mCurClipIndex = 0;
    /**
     * Built only outside the picture-in-picture flow, holding the single clip; the trim listeners
     * and the finish click index into it with mCurClipIndex, which stays 0.
     */
    ArrayList<ClipInfo> mClipArrayList;
    /**
     * Playback range used by the play button and by the end-of-playback reset, in timeline
     * microseconds; while out is not greater than in, play runs from the current position to the
     * end instead.
     */
    private long mVideoTrimIn = 0;
    private long mVideoTrimOut = 0;

    /**
     * Touch-tracking state for the live window: the previous and current finger points, the time
     * of the last press and the latest move distance, used to tell a tap from a drag.
     */
    private ScaleGestureDetector mScaleGestureDetector;
    private PointF mPrevPoint = new PointF();
    private PointF mCurPoint = new PointF();
    private boolean mPlayBarVisibleState = true;
    private boolean mIsAddOnTouchEvent = true;
    private long mPrevMillionSecond = 0;
    private double mClickMoveDistance = 0;
    /**
     * Layout ratio code in the same numbering as setLiveWindowRatio(int); it picks which
     * live-window dimension scales the vertical drag, and with 1 that is half the height.
     */
    private int mMakeRatio = 1;
    /**
     * Message sent to m_handler when playback reaches the end of the timeline.
     */
    private static final int RESETPLATBACKSTATE = 100;

    @Override
    protected int initRootView() {
        // Registers the compile callbacks before the layout is returned, so they are in place
        // before any compile can start from the finish button.
        setCompileCallBack2();
        return R.layout.activity_cut_video;
    }

    @Override
    protected void initTitle() {

    }

    private void setCompileCallBack2() {
        // The second-style completion callback is left empty; the follow-up work runs from
        // onCompileFinished of the first callback below.
        getNvsStreamingContext().setCompileCallback2(new NvsStreamingContext.CompileCallback2() {
            @Override
            public void onCompileCompleted(NvsTimeline nvsTimeline, boolean b) {

            }
        });

        getNvsStreamingContext().setCompileCallback(new NvsStreamingContext.CompileCallback() {
            @Override
            public void onCompileProgress(NvsTimeline nvsTimeline, int i) {
                Log.i(TAG, "progress : " + i);
            }

            @Override
            public void onCompileFinished(NvsTimeline nvsTimeline) {
                Log.i(TAG, "编译完成 " + compileCutVideoPath);
                // The compiled cut becomes the input for processVideoAndSave and is also the
                // "videoPath" returned by writeMouthInfo.
                mVideoPath = compileCutVideoPath;

                processVideoAndSave();
            }

            @Override
            public void onCompileFailed(NvsTimeline nvsTimeline) {
                Log.i(TAG, "编译失败");
                // On failure the progress dialog opened by compileVideo is closed so the screen
                // becomes usable again.
                ToastUtils.show(mContext, ValuesUtils.getStringValues(mContext, R.string.dispose_faild));
                DialogDistoryUtils.hideProgress(progressDialog);
            }
        });
        // Stops any playback or compile left running on the streaming context before this screen
        // starts using it.
        getNvsStreamingContext().stop();
    }


    @Override
    protected void initViews() {
        mBottomLayout = (RelativeLayout) findViewById(R.id.bottomLayout);
        mTrimDurationVal = (TextView) findViewById(R.id.trimDurationVal);
        mTimelineEditor = (NvsTimelineEditor) findViewById(R.id.timelineEditor);
        mTrimFinish = (RelativeLayout) findViewById(R.id.trimFinish);
        mLiveWindow = (NvsLiveWindow) findViewById(R.id.live_window);
        mPlayBarLayout = findViewById(R.id.playBarLayout);
        mPlayButton = findViewById(R.id.playLayout);
        mCurrentPlayTime = (TextView) findViewById(R.id.currentPlaytime);
        mTotalDurationView = (TextView) findViewById(R.id.totalDuration);
        mPlaySeekBar = (SeekBar) findViewById(R.id.playSeekBar);
        mPlayImage = (ImageView) findViewById(R.id.playImage);
        mPlayerLayout = (RelativeLayout) findViewById(R.id.playerLayout);

        mScaleGestureDetector = new ScaleGestureDetector(this, mScaleGestureListener);
        initCompileDialog();
        // Detection follows the mode: person cuts skip animal detection and cat cuts enable it;
        // any other type leaves the default false.
        if (getType() == TYPE_CUT_PERSON) {
            mNeedAnimalDetect = false;
        }
        if (getType() == TYPE_CUT_CAT) {
            mNeedAnimalDetect = true;
        }
    }

    @Override
    protected void initData() {

        Bundle bundle = getIntent().getExtras();
        // mFromActivity keeps "EditActivity" when there are no extras, so the picture-in-picture
        // branch below is only reached when the bundle exists.
        if (bundle != null) {
            mFromActivity = bundle.getString("fromActivity", "EditActivity");
        }

        if (fromPicInPic()) {
            // In the picture-in-picture flow the clip and its trim points come from the caller,
            // and no clip list is built.
            String videoFilePath = bundle.getString("videoFilePath");
            long trimInPoint = bundle.getLong("trimInPoint");
            long trimOutPoint = bundle.getLong("trimOutPoint");
            mClipInfo.setFilePath(videoFilePath);
            mClipInfo.changeTrimIn(trimInPoint);
            mClipInfo.changeTrimOut(trimOutPoint);
        } else {
            // Otherwise a fresh clip is made from the "videoPath" extra and stored in a
            // one-element list that the trim listeners update.
            mClipArrayList = new ArrayList<>();
            mClipInfo = new ClipInfo();
            mClipInfo.setFilePath(getVideoPath());
            mClipArrayList.add(mClipInfo);
        }
        // Without a timeline none of the playback, thumbnail or touch setup below runs, and the
        // screen stays blank.
        mTimeline = getTimeline(mClipInfo);
        if (mTimeline == null) {
            return;
        }
        // Order matters: the clip's trims must be filled in before initMultiSequence turns them
        // into the span's start and end points.
        updateClipInfo();
        initVideoPlay();
        initMultiSequence();



        // Always true here, so the live window gets this touch listener and its click listener
        // returns early.
        if (mIsAddOnTouchEvent) {
            mLiveWindow.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // Every event is fed to the scale detector first, so a pinch reaches
                    // onHorizScale while the same events are also tracked below.
                    mScaleGestureDetector.onTouchEvent(motionEvent);
                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            mPrevMillionSecond = System.currentTimeMillis();
                            mPrevPoint.set(motionEvent.getX(), motionEvent.getY());
                            mCurPoint.set(motionEvent.getX(), motionEvent.getY());
                            break;

                        case MotionEvent.ACTION_MOVE:
                            mCurPoint.set(motionEvent.getX(), motionEvent.getY());
                            // Straight-line distance in pixels between this move point and the
                            // previous one, so each move event measures only its own step.
                            mClickMoveDistance = Math.sqrt(Math.pow((mCurPoint.x - mPrevPoint.x), 2) + Math.pow((mCurPoint.y - mPrevPoint.y), 2));
                            float denomiator = 400;
                            // The step is normalised by half the window height for wide ratios (1,
                            // 8) and half the width for 1:1 and tall ratios; other codes keep 400.
                            if (mMakeRatio == 1 || mMakeRatio == 8) {
                                denomiator = mLiveWindow.getLayoutParams().height / 2;
                            } else if (mMakeRatio == 2 || mMakeRatio == 4 || mMakeRatio == 16) {
                                denomiator = mLiveWindow.getLayoutParams().width / 2;
                            }

                            // Moving upward makes the step negative, so the sign of transVal gives
                            // the direction.
                            if (mCurPoint.y - mPrevPoint.y < 0) {
                                mClickMoveDistance = -mClickMoveDistance;
                            }
                            // With mMakeRatio 1 and a 600 px tall window, a 30 px downward step
                            // gives 30 / 300 = 0.1.
                            float transVal = (float) mClickMoveDistance / denomiator;
                            long curMillionSecond = System.currentTimeMillis();
                            long timeInterval = curMillionSecond - mPrevMillionSecond;
                            // Vertical drags are only forwarded once more than 200 ms have passed
                            // since the finger went down, and only when a listener is set.
                            if (onScaleGesture != null && timeInterval > 200) {
                                onScaleGesture.onVerticalTrans(transVal);
                            }

                            mPrevPoint.set(mCurPoint.x, mCurPoint.y);
                            break;

                        case MotionEvent.ACTION_UP:
                            long curTime = System.currentTimeMillis();
                            long difTime = curTime - mPrevMillionSecond;
                            // A release within 10 px and 200 ms of the press counts as a tap and
                            // toggles playback through the play button's listener.
                            if (mClickMoveDistance <= 10 && difTime <= 200) {
                                mPlayButton.callOnClick();
                            }
                            mClickMoveDistance = 0;
                            break;
                    }
                    // Returning false leaves the event unconsumed, so other handlers on the live
                    // window can still receive it.
                    return false;
                }
            });
        }


        // The play bar is shown by default; the engine state is then checked so playback starts
        // when the screen opens.
        mPlayBarLayout.setVisibility(mPlayBarVisibleState ? View.VISIBLE : View.GONE);
        int curState = getCurrentEngineState();
        // The playing state is the one that shows the pause icon in the engine callback. So this
        // toggles playback.
        if (curState != NvsStreamingContext.STREAMING_ENGINE_STATE_PLAYBACK) {
            // A valid trim range plays only the span; otherwise the timeline plays from where it
            // stands to its end.
            if (mVideoTrimOut > mVideoTrimIn && mVideoTrimIn >= 0) {
                playVideo(mVideoTrimIn, mVideoTrimOut);
            } else {
                long currentPosition = getNvsStreamingContext().getTimelineCurrentPosition(mTimeline);
                long totalDuration = mTimeline.getDuration();
                playVideo(currentPosition, totalDuration);
            }
        } else {
            stopEngine();
        }
    }

    private void initVideoPlay() {
        // Attaches the timeline to the window, then sizes it, fills the time labels and installs
        // the play and seek listeners.
        getNvsStreamingContext().connectTimelineWithLiveWindow(mTimeline, mLiveWindow);
        setLiveWindowRatio();
        initPlayBar();
        initPlayListener();
    }

    private void initPlayListener() {
        mPlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int curState = getCurrentEngineState();
                // Same toggle as at the end of initData: play the trim range if one is set,
                // otherwise play on from the current position; if already playing, stop.
                if (curState != NvsStreamingContext.STREAMING_ENGINE_STATE_PLAYBACK) {
                    if (mVideoTrimOut > mVideoTrimIn && mVideoTrimIn >= 0) {
                        playVideo(mVideoTrimIn, mVideoTrimOut);
                    } else {
                        long currentPosition = getNvsStreamingContext().getTimelineCurrentPosition(mTimeline);
                        long totalDuration = mTimeline.getDuration();
                        playVideo(currentPosition, totalDuration);
                    }
                } else {
                    stopEngine();
                }
            }
        });

        mPlaySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek; programmatic setProgress calls from updateCurPlayTime pass
                // fromUser false and do not loop back into a seek.
                if (fromUser) {
                    // Converts seek-bar steps back to microseconds; progress 37 seeks to 3,700,000
                    // µs, that is 3.7 s.
                    seekTimeline(progress * BASE_VALUE, 0);
                    updateCurPlayTime(progress * BASE_VALUE);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * 播放视频
     */
    public void playVideo(long startPos, long endPos) {
        // Plays the timeline between two timeline positions in microseconds at live-window preview
        // size.
        getNvsStreamingContext().playbackTimeline(mTimeline, startPos, endPos, NvsStreamingContext.VIDEO_PREVIEW_SIZEMODE_LIVEWINDOW_SIZE, true, 0);
    }


    /**
     * 停止引擎
     */
    public void stopEngine() {
        // Guards against a missing streaming context so the method can be called during teardown.
        if (getNvsStreamingContext() != null) {
            getNvsStreamingContext().stop();
        }
    }

    private OnScaleGesture onScaleGesture;

    public interface OnScaleGesture {
        void onHorizScale(float scale);

        void onVerticalTrans(float trans);
    }

    /**
     * Pinch gestures report their per-event scale factor to the optional OnScaleGesture listener
     * as a horizontal scale.
     */
    private ScaleGestureDetector.OnScaleGestureListener mScaleGestureListener = new ScaleGestureDetector.OnScaleGestureListener() {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector) {
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
            float scaleFactor = scaleGestureDetector.getScaleFactor();
            if (onScaleGesture != null) {
                onScaleGesture.onHorizScale(scaleFactor);
            }
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector scaleGestureDetector) {

        }
    };


    /**
     * 适配窗口比列
     */
    private void setLiveWindowRatio() {
        if (mTimeline == null) {
            return;
        }
        NvsVideoResolution videoRes = mTimeline.getVideoRes();
        int ratio;
        // Landscape sources use code 1 (16:9) and all others, including square, code 4 (9:16); the
        // timeline's resolution is set in getTimeline.
        if (videoRes.imageWidth > videoRes.imageHeight) {
            ratio = 1;
        } else {
            ratio = 4;
        }
        // The view is resized first, then the timeline is reconnected and the playback callbacks
        // are installed.
        setLiveWindowRatio(ratio);
        connectTimelineWithLiveWindow();
    }

    private void setLiveWindowRatio(int ratio) {
        ViewGroup.LayoutParams layoutParams = mPlayerLayout.getLayoutParams();
        // The usable height excludes the status bar, so the tall layouts fit below it.
        int statusBarHeight = ScreenUtils.getStatusBarHeight(mContext);
        int screenWidth = ScreenUtils.getScreenWidth(mContext);
        int screenHeight = ScreenUtils.getScreenHeight(mContext) - statusBarHeight;

        switch (ratio) {
            case 1://16:9
                // Wide ratios fill the screen width and derive the height: a 1080 px wide screen
                // gives 1080 × 9 / 16 = 607 px for 16:9.
                layoutParams.width = screenWidth;
                layoutParams.height = (int) ((screenWidth * 9.0) / 16);
                break;

            case 2://1:1
                layoutParams.width = screenWidth;
                layoutParams.height = screenWidth;
                if (screenHeight < screenWidth) {
                    layoutParams.width = screenHeight;
                    layoutParams.height = screenHeight;
                }
                break;

            case 4://9:16
                // Tall ratios fill the usable height and derive the width: 1840 px gives 1840 × 9
                // / 16 = 1035 px for 9:16.
                layoutParams.width = (int) ((screenHeight * 9.0) / 16);
                layoutParams.height = screenHeight;
                break;

            case 8://4:3
                layoutParams.width = screenWidth;
                layoutParams.height = (int) ((screenWidth * 3.0) / 4);
                break;

            case 16://3:4
                layoutParams.width = (int) ((screenHeight * 3.0) / 4);
                layoutParams.height = screenHeight;
                break;

            default:
                layoutParams.width = screenWidth;
                layoutParams.height = (int) ((screenWidth * 9.0) / 16);
                break;
        }
        mPlayerLayout.setLayoutParams(layoutParams);
        mLiveWindow.setFillMode(1);
    }

    public void connectTimelineWithLiveWindow() {
        if (getNvsStreamingContext() == null || mTimeline == null || mLiveWindow == null) {
            return;
        }
        // Installs the playback, position and engine-state callbacks that keep the play bar in
        // step with the engine.
        getNvsStreamingContext().setPlaybackCallback(new NvsStreamingContext.PlaybackCallback() {
            @Override
            public void onPlaybackPreloadingCompletion(NvsTimeline nvsTimeline) {

            }

            @Override
            public void onPlaybackStopped(NvsTimeline nvsTimeline) {

            }

            @Override
            public void onPlaybackEOF(NvsTimeline nvsTimeline) {
                // The callback is not on the main thread, so the reset to the trim start is handed
                // to m_handler.
                if (mPlayBarVisibleState) {
                    m_handler.sendEmptyMessage(RESETPLATBACKSTATE);
                }
            }
        });

        getNvsStreamingContext().setPlaybackCallback2(new NvsStreamingContext.PlaybackCallback2() {
            @Override
            public void onPlaybackTimelinePosition(NvsTimeline nvsTimeline, long timeStamp) {
                // Moves the time label and the seek bar as playback advances.
                updateCurPlayTime(timeStamp);
            }
        });

        getNvsStreamingContext().setStreamingEngineCallback(new NvsStreamingContext.StreamingEngineCallback() {
            @Override
            public void onStreamingEngineStateChanged(int state) {
                // The icon shows pause while playing and play in every other engine state.
                if (state == NvsStreamingContext.STREAMING_ENGINE_STATE_PLAYBACK) {
                    mPlayImage.setBackgroundResource(R.drawable.icon_edit_pause);
                } else {
                    mPlayImage.setBackgroundResource(R.drawable.icon_edit_play);
                }
            }

            @Override
            public void onFirstVideoFramePresented(NvsTimeline nvsTimeline) {

            }
        });

        mLiveWindow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With the touch listener installed, taps are already handled in ACTION_UP, so
                // this click would toggle playback a second time.
                if (mIsAddOnTouchEvent) {
                    return;
                }
                //添加播放窗口的点击事件
                mPlayButton.callOnClick();
            }
        });
        getNvsStreamingContext().connectTimelineWithLiveWindow(mTimeline, mLiveWindow);
        // Seek-bar range in 0.1 s steps over the whole timeline, and the display starts at zero.
        mPlaySeekBar.setMax((int) (mTimeline.getDuration() / BASE_VALUE));
        updateCurPlayTime(0);
    }

    private void initPlayBar() {
        mCurrentPlayTime.setText(TimeUtils.formatTimeStrWithUs(0));
        // Total duration label comes from the timeline, or zero when there is none.
        mTotalDurationView.setText(TimeUtils.formatTimeStrWithUs(getDuration()));
    }

    public long getDuration() {
        return mTimeline == null ? 0 : mTimeline.getDuration();
    }

    private NvsTimeline getTimeline(ClipInfo clipInfo) {
        NvsVideoResolution videoEditRes = new NvsVideoResolution();
        // Fixed edit format: 720 × 1280 portrait, square pixels, 25 fps, 48 kHz stereo audio,
        // whatever the source's own format.
        videoEditRes.imageWidth = 720;
        videoEditRes.imageHeight = 1280;
        videoEditRes.imagePAR = new NvsRational(1, 1);
        NvsRational videoFps = new NvsRational(25, 1);
        NvsAudioResolution audioEditRes = new NvsAudioResolution();
        audioEditRes.sampleRate = 48000;
        audioEditRes.channelCount = 2;
        NvsTimeline timeline = getNvsStreamingContext().createTimeline(videoEditRes, videoFps, audioEditRes);
        NvsVideoTrack videoTrack = timeline.appendVideoTrack();

        // Output volume follows the mode: muted for cat cuts and full for person cuts.
        if(getType() == TYPE_CUT_CAT){
            getNvsStreamingContext().setAudioOutputDeviceVolume(0);
        }
        if(getType() == TYPE_CUT_PERSON){
            getNvsStreamingContext().setAudioOutputDeviceVolume(1);
        }

        // The whole source file becomes the single clip; trimming happens later through the span
        // and at compile time.
        videoTrack.appendClip(clipInfo.getFilePath());
        return timeline;
    }

    @Override
    protected void initListener() {
        mTrimFinish.setOnClickListener(this);
        // The span only exists after initMultiSequence, so no listeners are installed when the
        // timeline could not be built.
        if (mTimlineTimeSpanExt != null) {
            mTimlineTimeSpanExt.setOnChangeListener(new NvsTimelineTimeSpanExt.OnTrimInChangeListener() {
                @Override
                public void onChange(long trimInOffset, boolean updataSeekBar) {
                    // Stores the new start in timeline time and refreshes the "trim duration"
                    // label from the span width.
                    mTrimInPoint = trimInOffset;
                    long spanDuration = mTrimOutPoint - mTrimInPoint;
                    setTrimDurationText(spanDuration);
                    if (!fromPicInPic()) {
                        float speed = mClipInfo.getSpeed();
                        float newSpeed = speed <= 0.0f ? 1.0f : speed;
                        // Clip trims are stored in source time, so the timeline offset is
                        // multiplied by speed; at speed 2, an offset of 2,000,000 µs becomes
                        // 4,000,000 µs, and a speed of 0 or below counts as 1.
                        long clipTrimIn = (long) (trimInOffset * newSpeed);
                        mClipArrayList.get(mCurClipIndex).changeTrimIn(clipTrimIn);
                    }

                    // The preview follows the dragged edge, and the new start becomes the start of
                    // the play range.
                    updateCurPlayTime(trimInOffset);
                    setVideoTrimIn(trimInOffset);
                    seekTimeline(trimInOffset, 0);
                }
            });

            mTimlineTimeSpanExt.setOnChangeListener(new NvsTimelineTimeSpanExt.OnTrimOutChangeListener() {

                @Override
                public void onChange(long trimOutOffset, boolean updataSeekBar) {
                    // Same steps for the end edge; it sets the end of the play range and seeks to
                    // the new end frame.
                    mTrimOutPoint = trimOutOffset;
                    long spanDuration = mTrimOutPoint - mTrimInPoint;
                    setTrimDurationText(spanDuration);
                    if (!fromPicInPic()) {
                        float speed = mClipInfo.getSpeed();
                        float newSpeed = speed <= 0.0f ? 1.0f : speed;
                        long clipTrimOut = (long) (trimOutOffset * newSpeed);
                        mClipArrayList.get(mCurClipIndex).changeTrimOut(clipTrimOut);
                    }
                    // Seeking to the end point shows the last frame that will be kept.
                    setVideoTrimOut(trimOutOffset);
                    seekTimeline(trimOutOffset, 0);
                }
            });
        }
    }

    public void setVideoTrimOut(long trimOut) {
        mVideoTrimOut = trimOut;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.trimFinish:
                // Outside picture-in-picture the updated clip list is handed to BackupData before
                // compiling, so the trims are kept beyond this screen.
                if (!fromPicInPic()) {
                    BackupData.instance().setClipInfoData(mClipArrayList);
                }
                compileVideo();
                break;
            default:
                break;
        }
    }

    String compileCutVideoPath="";

    private boolean mNeedAnimalDetect=false; //是否需要检测猫脸动物

    /**
     * 编译视频
     */
    private void compileVideo() {
        // The dialog stays up through compile and processing; the callbacks and
        // processVideoAndSave close it.
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
        // The output path follows mNeedAnimalDetect rather than the type directly; the two agree
        // for types 0 and 1.
        if (mNeedAnimalDetect) {
            compileCutVideoPath = FILE_PATH_VIDEO_CAT;
        }

        if (!mNeedAnimalDetect) {
            compileCutVideoPath = FILE_PATH_VIDEO_PERSON;
        }

        Log.e("aaaa",compileCutVideoPath);

        // Cat cuts drop the first audio track from the timeline before compiling, so the compiled
        // file carries no audio.
        if(getType() == TYPE_CUT_CAT){
            boolean removeAudioTrack = mTimeline.removeAudioTrack(0);
            Log.e("chuyibo","移除音轨 "+removeAudioTrack);
        }

        Log.e(TAG, "开始时间 " + mTrimInPoint + " 结束时间 " + mTrimOutPoint + " 时长 " + (mTrimOutPoint - mTrimInPoint));
        // The preview timeline, without its audio track for an animal cut, is compiled from
        // mTrimInPoint to mTrimOutPoint in timeline microseconds. The output is the fixed animal
        // or person path, overwritten each time.
        getNvsStreamingContext().compileTimeline(mTimeline, mTrimInPoint, mTrimOutPoint, compileCutVideoPath, 256, 1, 0);
    }

    @Override
    public void onBackPressed() {
        // The timeline is released before leaving; in picture-in-picture the trim points are
        // returned to the caller.
        removeTimeline();
        if (fromPicInPic()) {
            setResultIntent();
        }
        super.onBackPressed();
    }

    private void removeTimeline() {
        stopEngine();
        // Stops the engine first so the timeline is not in use when it is removed; mTimeline is
        // cleared afterwards.
        TimelineUtil.removeTimeline(mTimeline);
        mTimeline = null;
    }

    private void updateClipInfo() {
        // Reads the single clip appended in getTimeline; if either the track or clip is missing,
        // the trims stay as they are.
        NvsVideoTrack videoTrack = mTimeline.getVideoTrackByIndex(0);
        if (videoTrack == null) {
            return;
        }
        NvsVideoClip videoClip = videoTrack.getClipByIndex(0);
        if (videoClip == null) {
            return;
        }

        // Only a negative trim is replaced by the clip's own value, so trims passed in from
        // picture-in-picture are kept.
        if (mClipInfo.getTrimIn() < 0) {
            mClipInfo.changeTrimIn(videoClip.getTrimIn());
        }

        if (mClipInfo.getTrimOut() < 0) {
            mClipInfo.changeTrimOut(videoClip.getTrimOut());
        }
    }

    private void initMultiSequence() {
        // Builds one thumbnail descriptor covering the whole timeline, from 0 to its duration.
        long duration = mTimeline.getDuration();
        ArrayList<NvsMultiThumbnailSequenceView.ThumbnailSequenceDesc> config = new ArrayList<>();
        NvsMultiThumbnailSequenceView.ThumbnailSequenceDesc desc = new NvsMultiThumbnailSequenceView.ThumbnailSequenceDesc();
        desc.mediaFilePath = mClipInfo.getFilePath();
        desc.trimIn = 0;
        desc.trimOut = duration;
        desc.inPoint = 0;
        desc.outPoint = duration;
        desc.stillImageHint = false;
        config.add(desc);
        // Scales the strip so the full duration fits the screen width minus the paddings.
        double pixPerUs = getPixelMicrosecond(duration);
        mTimelineEditor.setPixelPerMicrosecond(pixPerUs);
        int padding = com.ixvera.commoncore.utils.ScreenUtils.dip2px(this, 13);
        mTimelineEditor.setSequencLeftPadding(padding);
        mTimelineEditor.setSequencRightPadding(padding);
        mTimelineEditor.setTimeSpanLeftPadding(padding);
        // The editor must be initialised before the span is added, and the span type is set just
        // before adding it.
        mTimelineEditor.initTimelineEditor(config, duration);
        mTimelineEditor.getMultiThumbnailSequenceView().getLayoutParams().height = com.ixvera.commoncore.utils.ScreenUtils.dip2px(this, 64);

        mTimelineEditor.setTimeSpanType("NvsTimelineTimeSpanExt");
        float speed = mClipInfo.getSpeed();
        speed = speed <= 0.0f ? 1.0f : speed;
        // Converts source-time trims to timeline time by dividing by speed: at speed 2, a trimOut
        // of 10,000,000 µs gives 5,000,000 µs; a speed of 0 or below counts as 1.
        mTrimInPoint = (long) (mClipInfo.getTrimIn() / speed);
        mTrimOutPoint = (long) (mClipInfo.getTrimOut() / speed);
        mTimlineTimeSpanExt = mTimelineEditor.addTimeSpanExt(mTrimInPoint, mTrimOutPoint);

        setTrimDurationText(mTrimOutPoint - mTrimInPoint);
    }

    private void setTrimDurationText(long trimDuration) {
        // The builder is reused, so it is cleared before the label and formatted duration are
        // appended.
        mTrimDurationText.setLength(0);
        mTrimDurationText.append(getResources().getString(R.string.trim_duration));
        mTrimDurationText.append(" ");
        mTrimDurationText.append(TimeFormatUtil.formatUsToString1(trimDuration));
        mTrimDurationVal.setText(mTrimDurationText.toString());
    }

    private double getPixelMicrosecond(long duration) {
        // A 1080 px screen with 13 dp = 39 px padding on each side leaves 1002 px; over 10,000,000
        // µs that gives 0.0001002 px/µs.
        double width = com.ixvera.commoncore.utils.ScreenUtils.getScreenWidth(this) - com.ixvera.commoncore.utils.ScreenUtils.dip2px(this, 13) * 2;
        return width / duration;
    }

    public void seekTimeline(long timeStamp, int action) {
        // Seeks the preview to a timeline position in microseconds; action is passed straight to
        // the engine as its seek flags.
        getNvsStreamingContext().seekTimeline(mTimeline, timeStamp, NvsStreamingContext.VIDEO_PREVIEW_SIZEMODE_LIVEWINDOW_SIZE, action);
    }

    private void setResultIntent() {
        Intent intent = new Intent();
        // Only the picture-in-picture flow returns trim points; in other cases the result is
        // RESULT_OK with an empty intent.
        if (fromPicInPic()) {
            intent.putExtra("trimInPoint", mTrimInPoint);
            intent.putExtra("trimOutPoint", mTrimOutPoint);
        }
        setResult(RESULT_OK, intent);
    }

    private boolean fromPicInPic() {
        // Throws if mFromActivity were null, but it is only set from a getString call with a
        // non-null default.
        return mFromActivity.equals("PictureInPictureActivity");
    }

    public static void start(Activity activity, String path,
                             int type) {
        Intent intent = new Intent(activity, CutVideoActivity.class);
        intent.putExtra("videoPath", path);
        intent.putExtra("type", type);
        // Started for a result with REQUEST_CODE_CUT_VIDEO. The result carries "videoPath" and
        // "mouthFile".
        activity.startActivityForResult(intent, RequestCodeUtils.REQUEST_CODE_CUT_VIDEO);
    }

    private int getType() {
        // Read fresh from the intent on each call; -1 when the extra is missing, which matches
        // neither mode.
        return getIntent().getIntExtra("type", -1);
    }

    private String getVideoPath() {
        return getIntent().getStringExtra("videoPath");
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Applies the chosen app language to this activity's context.
        super.attachBaseContext(MultiLanguage.setLocal(newBase));
    }

    ProgressDialog progressDialog;
    private void initCompileDialog() {
        // The dialog is not cancelable, but any key event finishes the activity.
        progressDialog = new ProgressDialog(mContext);
        progressDialog.setMessage(getResources().getString(R.string.compile_video));
        progressDialog.setCancelable(false);
        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                mContext.finish();
                return false;
            }
        });
    }

    String mVideoPath = "";

    /**
     * 处理视频,将处理后的数据保存
     */
    private void processVideoAndSave() {

        // Reads the compiled file's duration in milliseconds; a null value means the file could
        // not be read.
        MediaMetadataRetriever retr = new MediaMetadataRetriever();
        retr.setDataSource(mVideoPath);
        String duration = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        try {
            retr.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (duration == null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mContext, ValuesUtils.getStringValues(mContext, R.string.read_video_info_faild), Toast.LENGTH_SHORT).show();
                    DialogDistoryUtils.hideProgress(progressDialog);
                }
            });
            return;
        }
        // Ranges in milliseconds: under 1,000 stops with a "too short" message.
        int totalTime = Integer.parseInt(duration);
        if (totalTime < 1000) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mContext, ValuesUtils.getStringValues(mContext, R.string.video_duan), Toast.LENGTH_SHORT).show();
                    DialogDistoryUtils.hideProgress(progressDialog);
                }
            });
            return;
        }
        // Over 60,000 gives a warning and is capped, then 100 ms is cut from the end; 75,000 ms
        // becomes 60,000, then 59,900, and is passed as 59,900,000 µs.
        if (totalTime > 1000 * 60) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mContext, ValuesUtils.getStringValues(mContext, R.string.video_long), Toast.LENGTH_SHORT).show();
                }
            });
            totalTime = 1000 * 60;
        }
        totalTime = totalTime - 100;
        mVideoProcessor = new VideoProcessor(mContext);
        mVideoProcessor.setInputVideoPath(mVideoPath);
        // Each run writes a new output file named after the current time in milliseconds.
        String outPutPath = SystemDir.DIR_RECORD_VIDEO + "/" + System.currentTimeMillis() + ".mp4";
        mVideoProcessor.setOutputVideoPath(outPutPath);
        mVideoProcessor.setDetectConfig(0);
        // Animal detection is switched on only for cat cuts.
        if (mNeedAnimalDetect) {
            mVideoProcessor.enableAnimalDetect();
        }

        VideoProcessor.OnVideoProcessListener listener = new VideoProcessor.OnVideoProcessListener() {
            @Override
            public void onFinish(List<MouthInfo> monthInfos) {
                // The processor may call back off the UI thread, so the dialog and toasts are
                // handled with runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogDistoryUtils.hideProgress(progressDialog);
                        // A non-empty result is written to the mode's JSON file, which also
                        // returns and closes; an empty or null list only shows a "no face"
                        // message.
                        if (mNeedAnimalDetect) {
                            if (monthInfos != null && !monthInfos.isEmpty()) {
                                LogUtils.e("zjn","写入猫脸数据" );
                                writeMouthInfo(FILE_NAME_MOUTH_CAT,TYPE_CUT_CAT,monthInfos);
                            } else {
                                ToastUtils.show(mContext, ValuesUtils.getStringValues(mContext, R.string.no_cat_face));
                            }
                        }

                        if (!mNeedAnimalDetect) {
                            if (monthInfos != null && !monthInfos.isEmpty()) {
                                LogUtils.e("zjn","写入人脸数据" );
                                writeMouthInfo(FILE_NAME_MOUTH_PERSON, TYPE_CUT_PERSON,monthInfos);
                            } else {
                                ToastUtils.show(mContext, ValuesUtils.getStringValues(mContext, R.string.no_person_face));
                            }
                        }

                    }
                });

            }

            @Override
            public void onFailed() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.show(mContext, ValuesUtils.getStringValues(mContext, R.string.dispose_faild));
                        DialogDistoryUtils.hideProgress(progressDialog);
                    }
                });

            }

            @Override
            public void onCanceled() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On cancel or failure the dialog is closed and the screen stays open.
                        ToastUtils.show(mContext, R.string.cancel);
                        DialogDistoryUtils.hideProgress(progressDialog);
                    }
                });

            }
        };
        mVideoProcessor.setOnVideoCutFinishListener(listener);
        mVideoProcessor.setOnFrameCallbackListener(new VideoProcessor.FrameCallbackListener() {
            @Override
            public void onFrameProgress(float progress) {
                progress =  (float) (Math.round(progress * 100)/100);
                if(progress>100){
                    progress = 100;
                }
                LogUtils.e("zjn","正在处理视频："+progress+"%");
            }
        });
        try {
            // The end time is in microseconds. An IOException is logged and ends as a failure.
            mVideoProcessor.processVideo(0, totalTime * 1000);
        } catch (IOException e) {
            e.printStackTrace();
            listener.onFailed();
        }
    }

    /**
     * Runs on the thread that created the activity, so the reset after end-of-playback can touch
     * views.
     */
    private Handler m_handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if (message.what == RESETPLATBACKSTATE) {
                // Puts the display and preview back at the trim start, ready for the next play.
                updateCurPlayTime(mVideoTrimIn);
                seekTimeline(mVideoTrimIn, 0);
            }
            return false;
        }
    });

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void writeMouthInfo( String fileName, int type,List<MouthInfo> monthInfos) {
        // Serialises the mouth list with Gson into one JSON string.
        String content = new Gson().toJson(monthInfos);

        //口型数据文件所在的文件夹
        String dir = SystemDir.DIR_MONTH_FILE;
        File file2 = new File(dir);
        //不存在则新建文件夹
        if (!file2.exists()) {
            file2.mkdirs();//创建文件夹
        }
        //文件夹+文件名,创建 .json 类型的文件
        File file = new File(dir, fileName);
        try {
            // Any earlier file is deleted and recreated so the content is replaced, not appended.
            if (file.exists()) {
                file.delete();
            }
            if (!file.exists()) {
                file.createNewFile();
            }
            FileOutputStream fout = new FileOutputStream(file);
            // Writes the JSON as UTF-8 bytes in one call.
            byte[] bytes = content.getBytes("utf-8");
            fout.write(bytes);
            fout.flush();
            fout.close();
            Intent intent = new Intent();
            // Returns the compiled cut video path together with the mouth file path, then closes.
            // On an exception the activity stays open with a message.
            intent.putExtra("videoPath", mVideoPath);
            intent.putExtra("mouthFile", file.getPath());
            setResult(RESULT_OK, intent);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.show(mContext, ValuesUtils.getStringValues(mContext, R.string.dispose_faild));
        }

    }


    public void updateCurPlayTime(long curTimeStramp) {
        // Refreshes both the time label and the seek bar; 3,750,000 µs shows 00:03 and progress
        // 37.
        mCurrentPlayTime.setText(formatTimeStrWithUs(curTimeStramp));
        mPlaySeekBar.setProgress((int) (curTimeStramp / BASE_VALUE));
    }

    private String formatTimeStrWithUs(long time) {
        //获取秒数
        int second = (int) (time / 1e6);
        //根据秒数获取 时，分，秒
        int hour = second / 3600;
        int minute = second % 3600 / 60;
        second = second % 60;
        // Hours appear only when nonzero, so 3725 s shows 01:02:05 and 125 s shows 02:05.
        return hour > 0 ? String.format("%02d:%02d:%02d", hour, minute, second) : String.format("%02d:%02d", minute, second);
    }

    public void setVideoTrimIn(long trimIn) {
        mVideoTrimIn = trimIn;
    }

    public int getCurrentEngineState() {
        return getNvsStreamingContext().getStreamingEngineState();
    }
}
