/*
 * Drives a two-stage capture screen that ends with a cat video, a person video and mouth data for
 * each, then hands all four file paths to a subclass. In the cat stage the rear camera records
 * segments, or a pet video is picked elsewhere; the face effect's landmark callback marks the
 * segment being recorded whenever a face is seen, and only a stage with a marked segment may be
 * compiled. Finishing a stage joins its segments into one file through an NvsTimeline.
 * onCompileFinished then runs VideoProcessor on that file and writes the mouth list as JSON. The
 * cat result opens the person stage, where the front camera records while the cat video plays
 * muted; the person result resets the screen and calls mCompileCatPersonVideo. recordStateFlag,
 * compileFlag, stopType and mNeedAnimalDetect carry the stage across these asynchronous callbacks,
 * so each must be set before the call whose callback reads it.
 */
package com.ixvera.miaowtalknew.ui;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.ixvera.commoncore.utils.DensityUtil;
import com.ixvera.commoncore.utils.LogUtils;
import com.ixvera.commoncore.utils.ToastUtils;
import com.ixvera.miaowtalknew.R;
import com.ixvera.miaowtalknew.base.BaseActivity;
import com.ixvera.miaowtalknew.config.RequestCodeUtils;
import com.ixvera.miaowtalknew.config.SystemDir;
import com.ixvera.miaowtalknew.data.MouthInfo;
import com.ixvera.miaowtalknew.data.MusicInfo;
import com.ixvera.miaowtalknew.data.RecordClipVideoInfo;
import com.ixvera.miaowtalknew.mediacodec.VideoProcessor;
import com.ixvera.miaowtalknew.mediacodec.utils.FileUtils;
import com.ixvera.miaowtalknew.utils.AudioPlayer;
import com.ixvera.miaowtalknew.utils.PathUtils;
import com.ixvera.miaowtalknew.utils.SoundManage;
import com.ixvera.miaowtalknew.utils.TimeUtils;
import com.ixvera.miaowtalknew.utils.ValuesUtils;
import com.ixvera.miaowtalknew.widget.RecordProgressView;
import com.github.jokar.multilanguages.library.MultiLanguage;
import com.google.gson.Gson;
import com.meicam.sdk.NvsARFaceContext;
import com.meicam.sdk.NvsAudioResolution;
import com.meicam.sdk.NvsCaptureVideoFx;
import com.meicam.sdk.NvsFaceEffect2Init;
import com.meicam.sdk.NvsLiveWindow;
import com.meicam.sdk.NvsRational;
import com.meicam.sdk.NvsStreamingContext;
import com.meicam.sdk.NvsTimeline;
import com.meicam.sdk.NvsVideoResolution;
import com.meicam.sdk.NvsVideoTrack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import me.weyye.hipermission.HiPermission;
import me.weyye.hipermission.PermissionCallback;
import me.weyye.hipermission.PermissionItem;

/**
 * 1 长视频录制
 * 2 摄像头切换
 * 3 编译主播视频（猫咪 人脸）
 * 4 对口型检测
 */

public abstract class VideoShootingCatActivity extends BaseActivity implements NvsStreamingContext.CaptureDeviceCallback, NvsStreamingContext.CompileCallback, View.OnTouchListener
        , View.OnClickListener, NvsStreamingContext.CaptureRecordingDurationCallback, NvsStreamingContext.CaptureRecordingStartedCallback, NvsStreamingContext.StreamingEngineCallback {

    //停止录制的原因：1 点击停止 2 点击完成 3 视频播完或到达最长时间 4 页面暂停
    private static final int STOP_TYPE_1 = 5;
    /**
     * stopType holds one of these four codes, set just before stopRecording is called and read
     * back in stopRecord. Codes 5 and 8 keep the screen open for more segments. Codes 6 and 7 go
     * on to the mouth check and the compile.
     */
    private static final int STOP_TYPE_2 = 6;
    private static final int STOP_TYPE_3 = 7;
    private static final int STOP_TYPE_4 = 8;
    /**
     * These two values are passed as the first argument of startCapturePreview, which is the
     * capture device index.
     */
    private static final int AFTER_CAMERA = 0;//后置
    private static final int FRONT_CAMERA = 1;//前置
    /**
     * Both limits are compared with the summed segment durations divided by 1000 in
     * recordingDuration and rollBack, and initView also gives them to the progress bar as its
     * limits.
     */
    private static final int MAX_RECORD_TIME = 15000;//最长录制时间
    private static final int MIN_RECORD_TIME = 5000;//最短录制时间
    /**
     * recordStateFlag holds one of these. Only finishRecordCatVideo moves it to RECORD_PERSON, and
     * only initRecord moves it back to RECORD_CAT.
     */
    private static final int RECORD_CAT = 1;//录制猫咪视频
    private static final int RECORD_PERSON = 2;//录制人视频
    /**
     * compileFlag is set to one of these before a compile starts, so that onCompileFinished knows
     * which output file to process. It is reset to -1 after each finished compile.
     */
    private static final int COMPILE_FLAG_CAT = 0;//压缩猫视频标记
    private static final int COMPILE_FLAG_PERSON = 1;//压缩人视频标记
    private static final String TAG = VideoShootingCatActivity.class.getSimpleName();
    private int mCurrentDeviceIndex;
    private AlphaAnimation catAnimation;
    private AlphaAnimation focusfAnimation;
    private ImageView ivCat;
    private ImageView ivVoice;
    private RelativeLayout rlRoot;
    private NvsLiveWindow liveWindow;
    private ImageView ivSet;
    private ImageView ivFlashLamp;
    private RecordProgressView progressView;
    private ImageView ivRollBack;
    private ImageView ivFinish;
    private LinearLayout llMenu;
    private LinearLayout llProgress;
    private TextView tvTime;
    private TextView tvMouth;
    private TextView tvMusic;
    private TextView tvSelectPets;
    private TextView tvAlbum;
    private ImageView ivDelete;
    private LinearLayout llyt_ximaoyinxiao;
    private TextView tvStopVideo, tvStartVideo;
    private ImageView ivCamera;
    private PopupWindow popWarn;
    /**
     * Holds -1 until the first stop. stopRecord matches none of the four codes for -1, so on that
     * value it only saves the segment.
     */
    private int stopType = -1;
    private RelativeLayout rlytVideoView;
    private VideoView videoView;
    /**
     * The segment being recorded. startRecord creates it; recordingDuration fills in its duration
     * and the landmark callback its face flag; stopRecord appends it to the current stage's list.
     * It is null between stages.
     */
    RecordClipVideoInfo clipVideoInfo;
    /**
     * Camera in use, read by setFlash and setCamera and used to restart the preview. initRecord
     * resets it to the rear camera and finishRecordCatVideo sets the front one.
     */
    private int cameraFlag = AFTER_CAMERA;//摄像头标记
    /**
     * -1 means no compile is pending; onCompileFinished acts only on the two compile values.
     */
    private int compileFlag = -1;//编译标记
    //录制状态 [ 1 录制猫咪视频 2 录制人视频 ]
    private int recordStateFlag = RECORD_CAT;
    /**
     * Whether the preview captures audio. It is false throughout the cat stage, and
     * finishRecordCatVideo turns it on for the person stage.
     */
    private boolean recordVoiceFlag = false;
    /**
     * Gates the voice button in onClick. Only finishRecordCatVideo sets it, so audio can be
     * toggled only once the person stage has begun.
     */
    private boolean isClickVoiceBtn = false;
    /**
     * True from the first recorded frame until stopRecord runs. The landmark callback marks
     * segments only while it is set, and the finish button and onResume use it to tell whether a
     * segment is still being written.
     */
    private boolean startRecord = false;
    /**
     * Finished segments of each stage, in recording order. The compile joins them in that order,
     * and rollBack removes from the end.
     */
    private List<RecordClipVideoInfo> recordCatVideoInfo = new ArrayList<RecordClipVideoInfo>();
    private List<RecordClipVideoInfo> recordPersonVideoInfo = new ArrayList<RecordClipVideoInfo>();
    private ImageView ivVideo;
    ImageView ivMouth;
    /**
     * Beauty effect on the capture stream, appended again each time initStreamingContext runs.
     */
    private NvsCaptureVideoFx mBeautyFx;
    ProgressDialog progressDialog;
    RelativeLayout rlytMouthMengban;
    // 定制视频处理的模块
    VideoProcessor mVideoProcessor;
    /**
     * Chooses animal or person detection in processVideoAndSave. In that method's finish listener
     * it also decides which JSON file is written and which step comes next, so it must be set
     * before processVideoAndSave runs.
     */
    private boolean mNeedAnimalDetect = false;//视频要处理的是猫还是人
    /**
     * Compiled output of each stage. The cat file is also the video shown and played during the
     * person stage, and both paths are passed to mCompileCatPersonVideo.
     */
    private static final String FILE_PATH_VIDEO_CAT = SystemDir.DIR_COMPILE_CAT_VIDEO + "/cat_android.mp4";
    private static final String FILE_PATH_VIDEO_PERSON = SystemDir.DIR_COMPILE_PERSON_VIDEO + "/people_android.mp4";
    /**
     * Names of the mouth JSON files under SystemDir.DIR_MONTH_FILE. The same constants build the
     * paths that compileCatPersonVideo passes on, so the write side and the read side stay in
     * step.
     */
    private static final String FILE_NAME_MOUTH_CAT = "catMonth.json";
    private static final String FILE_NAME_MOUTH_PERSON = "personMonth.json";
    /**
     * Overwritten in initStreamingContext with the beauty effect's own default intensity.
     */
    private double mDefaultBeautyIntensity = 1.0;//默认美颜值
    /**
     * Music picked for the person stage. startRecord starts playback only when it is non-null, and
     * returning from the edit screen clears it.
     */
    private MusicInfo mPlayMusic;//选择的音乐

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Returns the engine singleton and creates it with the license asset only when getInstance has
     * none yet. Every engine call in this class goes through here, so the first call creates the
     * engine.
     */
    private NvsStreamingContext getNvsStreamingContext() {
        NvsStreamingContext nvsStreamingContext = NvsStreamingContext.getInstance();
        if (nvsStreamingContext == null) {
            nvsStreamingContext = NvsStreamingContext.init(mContext, "assets:/SenseME.lic");
        }
        return nvsStreamingContext;
    }

    /**
     * Copies model files, builds the compile dialog, sets up engine effects and callbacks, the
     * animations and the live window, and starts the rear camera preview without audio. The
     * working directories are created last.
     */
    @Override
    protected void initData() {
        FileUtils.copyModelFiles(this);
        initCompileDialog();
        initStreamingContext();
        initStreamingContextCallback();
        initAnimation();
        initLiveWindow();
        // Passing false means the preview is not restarted if the engine is already previewing.
        startCapturePreview(cameraFlag, recordVoiceFlag, false);
        initcreatFile();
    }

    /**
     * Creates each working directory that the capture, compile, mouth-file and download steps
     * write to. mkdirs also creates missing parents, and directories that already exist are left
     * as they are.
     */
    private void initcreatFile() {
        File cache_file = new File(SystemDir.DIR_LONG_CACHE);
        if (!cache_file.exists()) {
            cache_file.mkdirs();
        }
        File month_file = new File(SystemDir.DIR_MONTH_FILE);
        if (!month_file.exists()) {
            month_file.mkdirs();
        }
        File update_apk = new File(SystemDir.DIR_UPDATE_APK);
        if (!update_apk.exists()) {
            update_apk.mkdirs();
        }
        File compile_cat = new File(SystemDir.DIR_COMPILE_CAT_VIDEO);
        if (!compile_cat.exists()) {
            compile_cat.mkdirs();
        }
        File compile_people = new File(SystemDir.DIR_COMPILE_PERSON_VIDEO);
        if (!compile_people.exists()) {
            compile_people.mkdirs();
        }

        File record_video = new File(SystemDir.DIR_RECORD_VIDEO);
        if (!record_video.exists()) {
            record_video.mkdirs();
        }
        File download_cat_video = new File(SystemDir.DIR_DOWNLOAD_CAT_VIDEO);
        if (!download_cat_video.exists()) {
            download_cat_video.mkdirs();
        }

        File compile_mix_video = new File(SystemDir.DIR_COMPILE_MIX_VIDEO);
        if (!compile_mix_video.exists()) {
            compile_mix_video.mkdirs();
        }
        File download_person_video = new File(SystemDir.DIR_DOWNLOAD_PERSON_VIDEO);
        if (!download_person_video.exists()) {
            download_person_video.mkdirs();
        }
    }

    /**
     * Registers the face models, attaches the face and beauty effects to the capture stream and
     * registers the compile callbacks. It runs from both initData and onResume, so every step in
     * it has to tolerate being repeated.
     */
    private void initStreamingContext() {
        NvsFaceEffect2Init.setupSubModeData("assets:/M_SenseME_CatFace_2.0.0.model", 8);
        NvsFaceEffect2Init.authentification(mContext, "assets:/SenseME.lic");//初始化
        NvsFaceEffect2Init.setupModeData("assets:/M_SenseME_Face_Video_5.3.3.model", 25);
        NvsFaceEffect2Init.setupModeData("assets:/NvFace2Data.model", 57);
        NvsFaceEffect2Init.setupSubModeData("assets:/M_SenseME_Face_Extra_5.23.0.model", 1);
        NvsFaceEffect2Init.setupSubModeData("assets:/M_SenseME_Iris_2.0.0.model", 7);

        // The first recorded frame sets startRecord. Until then the landmark callback ignores
        // faces, and the finish button treats the screen as not recording.
        getNvsStreamingContext().setCaptureRecordingFrameReachedCallback(new NvsStreamingContext.CaptureRecordingFrameReachedCallback() {
            @Override
            public void onRecordingFirstVideoFrameReached(int deviceIndex, long timestamp) {
                startRecord = true;
            }
        });

        // Effects appended by an earlier call are removed first, so one of each stays.
        getNvsStreamingContext().removeAllCaptureVideoFx();
        // The landmark callback flag is turned on here so that the listener registered on this
        // effect's AR face context receives face points.
        NvsCaptureVideoFx faceFx = getNvsStreamingContext().appendBuiltinCaptureVideoFx("Face Effect2");
        faceFx.setBooleanVal("Enable Landmark Callback", true);
        NvsARFaceContext nvsARFaceContext = faceFx.getARFaceContext();
        nvsARFaceContext.setContextLandmarkCallback(new NvsARFaceContext.NvsARFaceContextLandmarkCallback() {
            @Override
            public void notifyObjectLandmark(float[] landmark, int landmarkSize, int landmarkID, long timeStamp) {
                // Any non-empty landmark array during recording marks the current segment. Nothing
                // here clears the mark, so a single frame with a face is enough for checkMouthInfo
                // to accept that segment.
                if (startRecord) {
                    long begintime = System.currentTimeMillis();
                    //判断特征值数据的长度
                    if (landmark.length > 0) {
                        clipVideoInfo.setMounthInfo(true);
                        //一旦出现了人/猫脸识别出来，那么设置一个标记
                    }
                    Log.e("aaaaa", "检测耗时 " + (System.currentTimeMillis() - begintime));
                }
            }
        });
        // The beauty effect is appended after the face effect, with default sharpening turned off.
        mBeautyFx = getNvsStreamingContext().appendBeautyCaptureVideoFx();
        mBeautyFx.setBooleanVal("Default Sharpen Enabled", false);
        mDefaultBeautyIntensity = mBeautyFx.getFloatVal("Default Intensity");
        // CompileCallback2 gets an empty handler. The work after a compile runs in
        // onCompileFinished, which setCompileCallback(this) below routes to this activity.
        getNvsStreamingContext().setCompileCallback2(new NvsStreamingContext.CompileCallback2() {
            @Override
            public void onCompileCompleted(NvsTimeline nvsTimeline, boolean isComplete) {
            }
        });
        getNvsStreamingContext().setCompileCallback(this);
        mCurrentDeviceIndex = 0;
        // A device that reports a single camera gets a disabled switch button. This relies on
        // ivCamera being bound already by initView.
        if (getNvsStreamingContext().getCaptureDeviceCount() > 1) {
            //可以翻转
            ivCamera.setEnabled(true);
        } else {
            ivCamera.setEnabled(false);
        }
    }

    /**
     * Counts taps on the sound button; its parity picks which sound plays next.
     */
    private int currentIndex = 0;

    public abstract void mCompileFinished(NvsTimeline timeline);

    /**
     * Implemented by the subclass, which receives the compiled cat and person videos and their
     * mouth JSON paths once both stages are done. In this class it is reached only through
     * compileCatPersonVideo.
     */
    public abstract void mCompileCatPersonVideo
            (String catVideoPath, String personVideoPath, String catMouthPath, String personMouthPath);

    @Override
    public void onCompileProgress(NvsTimeline nvsTimeline, int i) {
        Log.i(TAG, "progress : " + i);
    }

    /**
     * Shows the failure toast and hides the compile dialog. compileFlag keeps its value here.
     */
    @Override
    public void onCompileFailed(NvsTimeline nvsTimeline) {
        Log.i(TAG, "编译失败");
        ToastUtils.show(mContext, ValuesUtils.getStringValues(mContext, R.string.dispose_faild));
        progressDialog.dismiss();
    }

    @Override
    public void onCompileFinished(NvsTimeline nvsTimeline) {
        // The timeline is removed once it is compiled, because each compile builds a new one in
        // getCompileTimeline.
        NvsStreamingContext nvsStreamingContext = getNvsStreamingContext();
        if (null != nvsStreamingContext) {
            getNvsStreamingContext().removeTimeline(nvsTimeline);
        }

        // The stage of the compiled file comes from compileFlag, not from recordStateFlag. Each
        // branch sets mNeedAnimalDetect first because processVideoAndSave reads it straight away.
        if (compileFlag == COMPILE_FLAG_CAT) {
            mNeedAnimalDetect = true;
            //编译猫咪完成
            processVideoAndSave(FILE_PATH_VIDEO_CAT);
        }
        if (compileFlag == COMPILE_FLAG_PERSON) {
            mNeedAnimalDetect = false;
            //编译人视频完成
            processVideoAndSave(FILE_PATH_VIDEO_PERSON);
        }
        // Reset so that a later finish without a new compile request matches neither branch.
        compileFlag = -1;
    }

    /**
     * Routes device, recording-duration, recording-start and engine-state events to this activity.
     * onResume repeats it together with initStreamingContext.
     */
    private void initStreamingContextCallback() {
        getNvsStreamingContext().setCaptureDeviceCallback(this);
        getNvsStreamingContext().setCaptureRecordingDurationCallback(this);
        getNvsStreamingContext().setCaptureRecordingStartedCallback(this);
        getNvsStreamingContext().setStreamingEngineCallback(this);
    }

    /**
     * Binds every view and click handler, gives the progress bar the same limits the duration
     * checks use, and builds the warning popup. ivCamera must be bound here before
     * initStreamingContext enables or disables it.
     */
    @Override
    protected void initView() {
        liveWindow = (NvsLiveWindow) findViewById(R.id.live_window);
        ivAutoFocus = (ImageView) findViewById(R.id.iv_auto_focus);
        rlRoot = (RelativeLayout) findViewById(R.id.rl_root);
        tvStopVideo = (TextView) findViewById(R.id.tv_stop_video);
        tvStartVideo = (TextView) findViewById(R.id.tv_start_video);
        ivCamera = (ImageView) findViewById(R.id.iv_camera);
        ivVoice = (ImageView) findViewById(R.id.iv_voice);
        ivSet = (ImageView) findViewById(R.id.iv_set);
        ivFlashLamp = (ImageView) findViewById(R.id.iv_flash_lamp);
        progressView = (RecordProgressView) findViewById(R.id.record_progress);
        tvTime = (TextView) findViewById(R.id.tv_time);
        ivRollBack = (ImageView) findViewById(R.id.iv_roll_back);
        ivFinish = (ImageView) findViewById(R.id.iv_finish);
        llMenu = (LinearLayout) findViewById(R.id.ll_menu);
        llProgress = (LinearLayout) findViewById(R.id.ll_progress);
        tvMouth = (TextView) findViewById(R.id.tv_mouth);
        tvMusic = (TextView) findViewById(R.id.tv_music);
        tvSelectPets = (TextView) findViewById(R.id.tv_select_pets);
        tvAlbum = (TextView) findViewById(R.id.tv_album);
        ivDelete = (ImageView) findViewById(R.id.iv_delete);
        ivCat = (ImageView) findViewById(R.id.iv_cat);
        ivVideo = (ImageView) findViewById(R.id.iv_video);
        videoView = (VideoView) findViewById(R.id.video_view);
        rlytVideoView = (RelativeLayout) findViewById(R.id.rlyt_video_view);
        rlytMouthMengban = (RelativeLayout) findViewById(R.id.rlyt_mouth_mengban);
        llyt_ximaoyinxiao = (LinearLayout) findViewById(R.id.llyt_ximaoyinxiao);
        llyt_ximaoyinxiao.setOnClickListener(this);
        ivMouth = (ImageView) findViewById(R.id.iv_mouth);
        ivDelete.setOnClickListener(this);
        tvAlbum.setOnClickListener(this);
        tvSelectPets.setOnClickListener(this);
        ivVoice.setOnClickListener(this);
        ivFlashLamp.setOnClickListener(this);
        ivCamera.setOnClickListener(this);
        tvStopVideo.setOnClickListener(this);
        tvStartVideo.setOnClickListener(this);
        rlRoot.setOnTouchListener(this);
        ivSet.setOnClickListener(this);
        ivRollBack.setOnClickListener(this);
        ivFinish.setOnClickListener(this);
        tvMouth.setOnClickListener(this);
        tvMusic.setOnClickListener(this);
        progressView.setMaxDuration(MAX_RECORD_TIME);
        progressView.setMinDuration(MIN_RECORD_TIME);
        initWarnPop();
    }

    /**
     * Builds the confirmation shown when a stage's recording is to be thrown away. Cancel only
     * closes it. Sure resets to the cat stage through initRecord and asks for the preview.
     */
    private void initWarnPop() {
        View popView = getLayoutInflater().inflate(R.layout.pop_view_warn_layout, null);
        TextView tvCancel = (TextView) popView.findViewById(R.id.tv_cancel);
        TextView tvSure = (TextView) popView.findViewById(R.id.tv_sure);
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
                initRecord();
                startCapturePreview(cameraFlag, recordVoiceFlag, false);
            }
        });
        // The width is the screen width minus 60 dp; for example, a 1080 px screen at density 3
        // gives 1080 - 180 = 900 px. A tap outside or Back closes the popup, and the dismiss
        // listener then restores the window alpha that showWarnPop lowered.
        popWarn = new PopupWindow(popView, DensityUtil.getScreenWidth(VideoShootingCatActivity.this) - DensityUtil.dip2px(VideoShootingCatActivity.this, 60), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popWarn.setFocusable(true);
        popWarn.setOutsideTouchable(true);
        popWarn.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_pop_bg));
        popWarn.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Window window = getWindow();
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                layoutParams.alpha = 1.0f;
                window.setAttributes(layoutParams);
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (progressDialog != null)
            progressDialog.dismiss();
        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_cat_shooting;
    }

    /**
     * Dims the whole window to 0.6 alpha while the popup is centred over the root layout. The
     * dismiss listener sets it back to 1.0.
     */
    private void showWarnPop() {
        popWarn.showAtLocation(rlRoot, Gravity.CENTER, 0, 0);
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.alpha = 0.6f;
        window.setAttributes(layoutParams);
    }

    private void initLiveWindow() {
        //我们使用等比例裁剪
        liveWindow.setFillMode(0);
    }

    /**
     * Connects the live window to the capture preview. It returns early when there is no capture
     * device or when the connection fails, and it is called only from onResume.
     */
    private void initCapturePreview() {
        int deviceCount = getNvsStreamingContext().getCaptureDeviceCount();
        if (deviceCount == 0) {
            return;
        }
        boolean successed = getNvsStreamingContext().connectCapturePreviewWithLiveWindow(liveWindow);

        if (!successed) {
            return;
        }

        getNvsStreamingContext().getCaptureDeviceCount();
        getNvsStreamingContext().isCaptureDeviceBackFacing(0);
    }

    /**
     * 准备录制
     */
    private void initRecord() {
        // Clears both stages' segment lists and resets every stage flag to the start of the cat
        // stage. It also turns the flash off, stops the cat video, restores the cat-stage buttons
        // and restarts the cat hint animation. compileFlag is set to the cat value ahead of the
        // next compile.
        recordCatVideoInfo.clear();
        recordPersonVideoInfo.clear();
        clipVideoInfo = null;
        recordStateFlag = RECORD_CAT;
        cameraFlag = AFTER_CAMERA;//摄像头标记
        recordVoiceFlag = false;
        compileFlag = COMPILE_FLAG_CAT;
        if (getNvsStreamingContext().isFlashOn()) {
            getNvsStreamingContext().toggleFlash(false);
        }
        ivDelete.setVisibility(View.GONE);
        ivSet.setVisibility(View.VISIBLE);
        ivFlashLamp.setImageResource(R.drawable.icon_flash_lamp);
        ivVoice.setImageResource(R.drawable.icon_voice2);
        llMenu.setVisibility(View.VISIBLE);
        stopPlayVideoView();
        llProgress.setVisibility(View.GONE);
        progressView.cleanAllClip();
        tvTime.setText(TimeUtils.generateTime(0));
        ivRollBack.setVisibility(View.GONE);
        ivFinish.setVisibility(View.GONE);
        tvMusic.setVisibility(View.GONE);
        tvMouth.setVisibility(View.GONE);
        tvSelectPets.setVisibility(View.VISIBLE);
        tvAlbum.setVisibility(View.VISIBLE);
        tvStopVideo.setVisibility(View.VISIBLE);
        tvStopVideo.setText(getResources().getString(R.string.shot));
        tvStartVideo.setVisibility(View.GONE);
        tvStartVideo.setText(getResources().getString(R.string.shot));
        llyt_ximaoyinxiao.setVisibility(View.VISIBLE);
        ivCat.setVisibility(View.VISIBLE);
        ivCat.startAnimation(catAnimation);
    }

    /**
     * Without clickVoiceBtn the call returns when the engine is already previewing, so a repeated
     * request does not restart the camera. Callers that change the camera or the audio pass true
     * to force a restart with the new settings.
     */
    private void startCapturePreview(int flag, boolean recordAudio, boolean clickVoiceBtn) {
        if (!clickVoiceBtn) {
            int state = getCurrentEngineState();
            if (state == NvsStreamingContext.STREAMING_ENGINE_STATE_CAPTUREPREVIEW) {
                return;
            }
        }
        // The resolution grade and capture flags are passed to the engine unchanged; only the
        // flags differ when audio is recorded.
        int videoResolutionGrade = 4;
        int captureFlags = 60;

        if (recordAudio)
            captureFlags = 44;
        // A failed start is only logged.
        boolean result = getNvsStreamingContext().startCapturePreview(flag, videoResolutionGrade, captureFlags, null);
        if (!result) {
            Log.e(TAG, "Failed to start capture preview!");
            return;
        }
    }

    /**
     * Focus marker that gestureFocus moves to the touch point and then fades with focusfAnimation.
     */
    private ImageView ivAutoFocus;

    /**
     * The focus fade runs once and stays invisible at its end. The cat hint fades out and back in,
     * reversing for 10000 repeats of 1.5 s each, and it starts on ivCat at once.
     */
    private void initAnimation() {
        focusfAnimation = new AlphaAnimation(1.0f, 0.0f);
        focusfAnimation.setDuration(1000);
        focusfAnimation.setFillAfter(true);
        catAnimation = new AlphaAnimation(1.0f, 0.0f);
        catAnimation.setDuration(1500);
        catAnimation.setRepeatCount(10000);
        catAnimation.setRepeatMode(AlphaAnimation.REVERSE);
        ivCat.startAnimation(catAnimation);
    }

    /**
     * Touches on the root layout move the focus marker. Returning false lets the touch go on to
     * other handlers.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.rl_root:
                gestureFocus(event);
                break;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_camera:
                //翻转摄像头
                setCamera();
                break;
            case R.id.iv_delete:
                //清空
                showWarnPop();
                break;
            case R.id.tv_mouth:
                //录人脸
                //选择人视频播放界面
                jumpSelectVideo(SelectVideoActivity.TYPE_PERSON);
                break;
            case R.id.tv_music:
                //选择音乐
                SelectMusicActivity.start(mContext, "0", RequestCodeUtils.REQUEST_CODE_SELECT_MUSIC);
                break;
            case R.id.iv_flash_lamp:
                //闪光灯
                setFlash();
                break;
            case R.id.tv_select_pets:
                jumpSelectVideo(SelectVideoActivity.TYPE_CAT);
                break;
            case R.id.tv_album:
                //加载本地
                loadVideoActivity();
                break;
            // The voice button does nothing until isClickVoiceBtn is set at the start of the
            // person stage.
            case R.id.iv_voice:
                //开启/关闭 收音
                if (isClickVoiceBtn)
                    offOnVoice();
                break;
            case R.id.iv_set:
                SettingActivity.start(mContext);
                //设置
                break;
            case R.id.tv_stop_video:
                //开始录制
                startRecord();
                break;
            // stopType must be set before stopRecording, because onCaptureRecordingFinished reads
            // it to choose the follow-up.
            case R.id.tv_start_video:
                //停止录制
                stopType = STOP_TYPE_1;
                getNvsStreamingContext().stopRecording();
                break;
            case R.id.iv_roll_back:
                //回退
                rollBack();
                break;
            // While a segment is still being written, stop code 6 makes the finish flow run after
            // the recording-finished callback. Otherwise the saved segments are checked and
            // compiled right away.
            case R.id.iv_finish:
                //完成
                if (startRecord) {
                    stopType = STOP_TYPE_2;
                    getNvsStreamingContext().stopRecording();
                    AudioPlayer.getInstance(this).stopPlay();
                } else {
                    AudioPlayer.getInstance(this).stopPlay();
                    finishBtnClick();
                }
                break;
            // Sounds alternate with the tap count: taps 1, 3 and 5 play SUCCESS, and taps 2 and 4
            // play FAILURE.
            case R.id.llyt_ximaoyinxiao:
                //播放喜猫音效
                if (currentIndex % 2 == 0) {
                    SoundManage.PlaySound(mContext, SoundManage.SoundType.SUCCESS);
                } else {
                    SoundManage.PlaySound(mContext, SoundManage.SoundType.FAILURE);
                }
                currentIndex++;
                break;
        }
    }

    /**
     * Back is intercepted while the delete button is visible, which is after recording has started
     * or during the person stage. In that case it asks for confirmation instead of leaving.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (ivDelete.getVisibility() == View.VISIBLE) {
                showWarnPop();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Opens the system video picker on external storage, using GET_CONTENT for one device brand
     * and PICK for all others. The result comes back as REQUEST_PICK_VIDEO in onActivityResult.
     */
    private void loadVideoActivity() {
        Intent intent = null;
        //魅族使用 GET_CONTENT
        if (Build.BRAND.equalsIgnoreCase("meizu")) {
            intent = new Intent("android.intent.action.GET_CONTENT", MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        } else {
            intent = new Intent("android.intent.action.PICK", MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        }
        startActivityForResult(intent, RequestCodeUtils.REQUEST_PICK_VIDEO);
    }

    /**
     * Asks for read and write storage access. From the onFinish callback it opens
     * SelectVideoActivity with tag, which says whether a cat or a person video is wanted. Closing
     * the request dialog finishes this activity.
     */
    public void jumpSelectVideo(int tag) {//区分从哪里被调用的
        List<PermissionItem> permissonItems = new ArrayList<PermissionItem>();
        permissonItems.add(new PermissionItem(Manifest.permission.WRITE_EXTERNAL_STORAGE, "存储", R.drawable.permission_ic_storage));
        permissonItems.add(new PermissionItem(Manifest.permission.READ_EXTERNAL_STORAGE, "存储", R.drawable.permission_ic_storage));
        HiPermission.create(VideoShootingCatActivity.this)
                .permissions(permissonItems)
                .checkMutiPermission(new PermissionCallback() {
                    @Override
                    public void onClose() {
                        ToastUtils.show(VideoShootingCatActivity.this, "关闭成功");
                        finish();
                    }

                    @Override
                    public void onFinish() {
                        //选择人视频播放界面
                        SelectVideoActivity.start(VideoShootingCatActivity.this, tag);
                    }

                    @Override
                    public void onDeny(String permission, int position) {
                        LogUtils.e(TAG, "onDeny" + permission);
                    }

                    @Override
                    public void onGuarantee(String permission, int position) {
                        LogUtils.e(TAG, "onGuarantee" + permission);
                    }
                });
    }

    /**
     * 完成按钮点击 判断是否编译
     */
    private void finishBtnClick() {
        // With no marked segment in the current stage, the rollback button is shown and a toast
        // reports the missing mouth. Otherwise that stage's segments are compiled.
        if (recordStateFlag == RECORD_CAT) {
            if (!checkMouthInfo()) {
                ivRollBack.setVisibility(View.VISIBLE);
                showToast(getResources().getString(R.string.no_cat_mouth));
                return;
            }
            compileCatVideo();
            return;
        }

        if (recordStateFlag == RECORD_PERSON) {
            if (!checkMouthInfo()) {
                showToast(getResources().getString(R.string.no_cat_person));
                ivRollBack.setVisibility(View.VISIBLE);
                return;
            }
            compilePersonVideo();
        }
    }

    /**
     * 完成猫咪视频录制
     */
    private void finishRecordCatVideo() {
        //改变录制标记
        recordStateFlag = RECORD_PERSON;
        // Switches to the person stage. compileFlag is set ahead of the person compile, and the
        // cat segments are dropped because the compiled cat file now stands for them. Audio
        // capture is turned on and the voice toggle unlocked, and the compiled cat video is loaded
        // for playback.
        compileFlag = COMPILE_FLAG_PERSON;
        recordCatVideoInfo.clear();//清空这一部分的缓存
        clipVideoInfo = null;
        cameraFlag = FRONT_CAMERA;
        ivSet.setVisibility(View.GONE);
        ivDelete.setVisibility(View.VISIBLE);
        //闪光灯恢复
        if (getNvsStreamingContext().isFlashOn()) {
            getNvsStreamingContext().toggleFlash(false);
        }
        ivFlashLamp.setImageResource(R.drawable.icon_flash_lamp);
        llMenu.setVisibility(View.VISIBLE);
        isClickVoiceBtn = true;
        recordVoiceFlag = true;
        ivVoice.setImageResource(R.drawable.icon_voice);
        ivFinish.setVisibility(View.GONE);
        ivRollBack.setVisibility(View.GONE);
        tvSelectPets.setVisibility(View.GONE);
        tvAlbum.setVisibility(View.GONE);
        llyt_ximaoyinxiao.setVisibility(View.GONE);
        tvMouth.setVisibility(View.VISIBLE);
        tvMusic.setVisibility(View.VISIBLE);
        progressView.cleanAllClip();
        startPlayVideoView();
        llProgress.setVisibility(View.GONE);
        tvTime.setText(TimeUtils.generateTime(0));
        tvStartVideo.setVisibility(View.GONE);
        tvStopVideo.setVisibility(View.VISIBLE);
        tvStartVideo.setText(getResources().getString(R.string.shot_person_face));
        tvStopVideo.setText(getResources().getString(R.string.shot_person_face));

        ivCat.clearAnimation();
        ivCat.setVisibility(View.GONE);
        // The front camera preview is forced to restart so that the new audio setting takes
        // effect; cameraFlag was already set to FRONT_CAMERA above.
        startCapturePreview(FRONT_CAMERA, recordVoiceFlag, true);
    }

    /**
     * Shows a frame of the compiled cat video as a still picture and loads the file into the
     * VideoView, where it plays muted and once. Playback starts in startRecord.
     */
    protected void startPlayVideoView() {
        rlytVideoView.setVisibility(View.VISIBLE);
        videoView.setVisibility(View.VISIBLE);
        ivVideo.setVisibility(View.VISIBLE);
        ivVideo.setImageBitmap(getVideoThumb(FILE_PATH_VIDEO_CAT));
        File videoFile = new File(FILE_PATH_VIDEO_CAT);
        videoView.setVideoPath(videoFile.getPath());
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                //视频只播放一次
                mp.setLooping(false);
                //静音播放
                mp.setVolume(0, 0);
            }
        });
        // When the cat video ends, recording stops with stop code 7, which leads straight to the
        // mouth check and the person compile.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                AudioPlayer.getInstance(mContext).stopPlay();
                stopType = STOP_TYPE_3;
                getNvsStreamingContext().stopRecording();
            }
        });
    }

    /**
     * Hides the playback area and pauses the cat video; initRecord calls it when returning to the
     * cat stage.
     */
    protected void stopPlayVideoView() {
        rlytVideoView.setVisibility(View.GONE);
        videoView.setVisibility(View.GONE);
        if (videoView != null) {
            videoView.pause();
        }
    }

    //获取视频某一帧的图像内容
    public static Bitmap getVideoThumb(String videoURL) {
        //创建媒体源数据检索对象
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        //注册源媒体文件的路径
        mediaMetadataRetriever.setDataSource(videoURL);
        //获取视频某个时刻的帧
        Bitmap bitmap = mediaMetadataRetriever.getFrameAtTime();
        // release can throw IOException, which is only printed; the frame taken before it is still
        // returned.
        try {
            mediaMetadataRetriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * 检测口型信息
     */
    private boolean checkMouthInfo() {
        // Returns true only when the current stage's list holds at least one segment marked by the
        // landmark callback. An empty list, or any other stage value, gives false. For example,
        // three cat segments where only the second saw a face still pass.
        if (recordStateFlag == RECORD_CAT) {
            //先检查猫口型信息
            if (recordCatVideoInfo == null || recordCatVideoInfo.size() == 0)
                return false;
            for (int i = 0; i < recordCatVideoInfo.size(); i++) {
                if (recordCatVideoInfo.get(i).isMounthInfo()) {
                    return true;
                }
            }
        }
        if (recordStateFlag == RECORD_PERSON) {
            //检查人口型信息
            if (recordPersonVideoInfo == null || recordPersonVideoInfo.size() == 0)
                return false;
            for (int i = 0; i < recordPersonVideoInfo.size(); i++) {
                if (recordPersonVideoInfo.get(i).isMounthInfo()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 回退
     */
    private void rollBack() {
        // Removes the last segment from the bar and from the current stage's list, then adds up
        // the remaining segments again. Example: with segments of 4,000,000 and 3,000,000,
        // removing the last leaves 4,000,000, and 4,000,000 / 1000 = 4000 is under
        // MIN_RECORD_TIME, so the finish button hides.
        progressView.deleteLast();
        long recording_time = 0;
        if (recordStateFlag == RECORD_CAT) {
            //猫视频信息
            if (recordCatVideoInfo != null && recordCatVideoInfo.size() > 0) {
                recordCatVideoInfo.remove(recordCatVideoInfo.size() - 1);
            }
            if (recordCatVideoInfo.size() == 0) {
                ivRollBack.setVisibility(View.GONE);
            }
            for (int i = 0; i < recordCatVideoInfo.size(); i++) {
                recording_time += recordCatVideoInfo.get(i).getVideoTime();
            }
        }
        if (recordStateFlag == RECORD_PERSON) {
            if (recordPersonVideoInfo != null && recordPersonVideoInfo.size() > 0) {
                recordPersonVideoInfo.remove(recordPersonVideoInfo.size() - 1);
            }
            if (recordPersonVideoInfo.size() == 0) {
                ivRollBack.setVisibility(View.GONE);
            }
            for (int i = 0; i < recordPersonVideoInfo.size(); i++) {
                recording_time += recordPersonVideoInfo.get(i).getVideoTime();
            }
        }
        int time = (int) (recording_time / 1000);
        if (time < MIN_RECORD_TIME) {
            //小于最低时间 完成按钮隐藏
            ivFinish.setVisibility(View.GONE);
        }
        tvTime.setText(TimeUtils.generateTime(time));
    }

    /**
     * Hides the menus and starts a new segment. In the person stage it also shows the mouth
     * overlay and starts the cat video and any chosen music, so the person records against them.
     * Every start takes a new segment file path from PathUtils.
     */
    private void startRecord() {
        ivDelete.setVisibility(View.VISIBLE);
        ivSet.setVisibility(View.GONE);
        llMenu.setVisibility(View.GONE);
        if (recordStateFlag == RECORD_CAT) {
            tvSelectPets.setVisibility(View.GONE);
            tvAlbum.setVisibility(View.GONE);
            tvMouth.setVisibility(View.GONE);
            tvMusic.setVisibility(View.GONE);
            ivCat.clearAnimation();
            ivCat.setVisibility(View.GONE);
            tvStartVideo.setText(getResources().getString(R.string.shot));
            tvStopVideo.setText(getResources().getString(R.string.shot));
        }
        if (recordStateFlag == RECORD_PERSON) {
            tvSelectPets.setVisibility(View.GONE);
            tvAlbum.setVisibility(View.GONE);
            tvMouth.setVisibility(View.GONE);
            tvMusic.setVisibility(View.GONE);
            rlytMouthMengban.setVisibility(View.VISIBLE);

            tvStartVideo.setText(getResources().getString(R.string.shot_person_face));
            tvStopVideo.setText(getResources().getString(R.string.shot_person_face));
            ivVideo.setVisibility(View.GONE);
            videoView.start();
            if (mPlayMusic != null)
                AudioPlayer.getInstance(this).startPlay();
        }
        tvStartVideo.setVisibility(View.VISIBLE);
        tvStopVideo.setVisibility(View.GONE);
        ivRollBack.setVisibility(View.GONE);
        llProgress.setVisibility(View.VISIBLE);
        // 创建视频剪辑文件
        clipVideoInfo = new RecordClipVideoInfo();
        clipVideoInfo.setVideoPath(PathUtils.getRecordVideoPath());
        // clipVideoInfo must exist before startRecording, because the duration and landmark
        // callbacks write into it as soon as frames arrive.
        getNvsStreamingContext().startRecording(clipVideoInfo.getVideoPath());
    }

    /**
     * Flips audio capture and passes true so that the preview restarts with the new flags even
     * though it is already running.
     */
    private void offOnVoice() {
        if (recordVoiceFlag) {
            recordVoiceFlag = false;
            ivVoice.setImageResource(R.drawable.icon_voice2);
        } else {
            recordVoiceFlag = true;
            ivVoice.setImageResource(R.drawable.icon_voice);
        }
        startCapturePreview(cameraFlag, recordVoiceFlag, true);
    }

    /**
     * Ignored on the front camera. On the rear camera it toggles the flash and swaps the icon to
     * match the engine's flash state.
     */
    private void setFlash() {
        if (cameraFlag == FRONT_CAMERA) {
            return;
        }
        if (getNvsStreamingContext().isFlashOn()) {
            getNvsStreamingContext().toggleFlash(false);
            ivFlashLamp.setImageResource(R.drawable.icon_flash_lamp);
        } else {
            getNvsStreamingContext().toggleFlash(true);
            ivFlashLamp.setImageResource(R.drawable.icon_flash_lamp2);
        }
    }

    /**
     * Toggles between the two device indices. The flash button is disabled on the front camera,
     * and setFlash refuses it there as well.
     */
    private void setCamera() {
        if (cameraFlag == AFTER_CAMERA) {
            cameraFlag = FRONT_CAMERA;
            ivFlashLamp.setEnabled(false);
            startCapturePreview(FRONT_CAMERA, recordVoiceFlag, true);
        } else if (cameraFlag == FRONT_CAMERA) {
            cameraFlag = AFTER_CAMERA;
            ivFlashLamp.setEnabled(true);
            startCapturePreview(AFTER_CAMERA, recordVoiceFlag, true);
        }
    }

    /**
     * Re-registers effects and callbacks and reconnects the live window before restarting the
     * preview. If a segment was still marked as recording, it is stopped with stop code 8, which
     * keeps the screen in its editing state.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // A dialog shown before leaving for another screen, such as the one opened before
        // CutVideoActivity, is closed on return.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        //根据录制状态设置口型蒙版
        if (recordStateFlag == RECORD_CAT) {
            rlytMouthMengban.setVisibility(View.GONE);
        } else if (recordStateFlag == RECORD_PERSON) {
            rlytMouthMengban.setVisibility(View.VISIBLE);
        }
        initStreamingContext();
        initStreamingContextCallback();
        initCapturePreview();
        startCapturePreview(cameraFlag, recordVoiceFlag, true);
        if (startRecord) {
            stopType = STOP_TYPE_4;
            getNvsStreamingContext().stopRecording();
        }
    }

    /**
     * Stops an active recording with stop code 8, so the segment is saved through stopRecord. The
     * check uses the engine state rather than startRecord.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (getCurrentEngineState() == NvsStreamingContext.STREAMING_ENGINE_STATE_CAPTURERECORDING) {
            stopType = STOP_TYPE_4;
            getNvsStreamingContext().stopRecording();
        }
    }

    /**
     * 获取当前的引擎状态
     */
    private int getCurrentEngineState() {
        return getNvsStreamingContext().getStreamingEngineState();
    }

    /**
     * Ignores touches closer than half the marker's width to any edge of the root layout, so the
     * marker fits inside it. Example: with a 100 px marker, a touch at x = 30 gives 30 - 50 < 0
     * and is ignored; at x = 200 the marker is placed at 150 and focus is requested on the 150 to
     * 250 span.
     */
    private void gestureFocus(MotionEvent event) {
        int ivAutoFocusWidth = ivAutoFocus.getWidth() / 2;
        if (event.getX() - ivAutoFocusWidth < 0)
            return;
        if (event.getX() + ivAutoFocusWidth > rlRoot.getWidth()) {
            return;
        }
        if (event.getY() - ivAutoFocusWidth < 0) {
            return;
        }
        if (event.getY() + ivAutoFocusWidth > rlRoot.getHeight()) {
            return;
        }
        ivAutoFocus.setX(event.getX() - ivAutoFocusWidth);
        ivAutoFocus.setY(event.getY() - ivAutoFocusWidth);
        RectF rectF = new RectF();
        rectF.set(ivAutoFocus.getX(), ivAutoFocus.getY(), ivAutoFocus.getX() + ivAutoFocus.getWidth(), ivAutoFocus.getY() + ivAutoFocus.getHeight());
        ivAutoFocus.startAnimation(focusfAnimation);
        getNvsStreamingContext().startAutoFocus(new RectF(rectF));
    }

    /**
     * 录制完成
     */
    @Override
    public void onCaptureRecordingFinished(int i) {
        // Every stop request in this class ends here, with stopType already set by the caller.
        stopRecord();
    }

    /**
     * Clears startRecord and appends the finished segment to the current stage's list. It then
     * picks the screen update from stopType: codes 5 and 8 return to editing, codes 6 and 7 check
     * the mouth data and compile.
     */
    private void stopRecord() {
        //录制的时候，mounth状态赋值到cliplist中
        startRecord = false;
        if (recordStateFlag == RECORD_CAT) {
            // 录制猫视频
            recordCatVideoInfo.add(clipVideoInfo);
        } else if (recordStateFlag == RECORD_PERSON) {
            // 录制人视频
            recordPersonVideoInfo.add(clipVideoInfo);
        }
        if (stopType == STOP_TYPE_1 || stopType == STOP_TYPE_4) {
            // 停止 1,4 的操作
            stopRecordReflashUI1();
        } else if (stopType == STOP_TYPE_2 || stopType == STOP_TYPE_3) {
            // 停止 2,3 的操作
            stopRecordReflashUI2();
        }
    }

    /**
     * Pauses the cat video and the music, so the next start resumes the video from the same point.
     * It marks the segment's end on the bar and shows the rollback and record buttons.
     */
    private void stopRecordReflashUI1() {
        ivSet.setVisibility(View.GONE);
        ivDelete.setVisibility(View.VISIBLE);
        llMenu.setVisibility(View.VISIBLE);
        videoView.pause();
        AudioPlayer.getInstance(mContext).stopPlay();
        ivRollBack.setVisibility(View.VISIBLE);
        llProgress.setVisibility(View.VISIBLE);
        progressView.clipComplete();
        tvSelectPets.setVisibility(View.GONE);
        tvMouth.setVisibility(View.GONE);
        tvMusic.setVisibility(View.GONE);
        tvAlbum.setVisibility(View.GONE);

        tvStopVideo.setVisibility(View.VISIBLE);
        tvStartVideo.setVisibility(View.GONE);
    }

    /**
     * Without a marked segment, the stage stays open for more recording, with a toast and the same
     * controls as stopRecordReflashUI1. Otherwise the current stage is compiled.
     */
    private void stopRecordReflashUI2() {
        if (!checkMouthInfo()) {
            if (recordStateFlag == RECORD_CAT) {
                showToast(getResources().getString(R.string.no_cat_mouth));
                tvStopVideo.setText(getResources().getString(R.string.shot));
                tvStartVideo.setText(getResources().getString(R.string.shot));
            } else if (recordStateFlag == RECORD_PERSON) {
                showToast(getResources().getString(R.string.no_cat_person));
                tvStopVideo.setText(getResources().getString(R.string.shot_person_face));
                tvStartVideo.setText(getResources().getString(R.string.shot_person_face));
            }
            ivSet.setVisibility(View.GONE);
            ivDelete.setVisibility(View.VISIBLE);
            llMenu.setVisibility(View.VISIBLE);
            ivRollBack.setVisibility(View.VISIBLE);
            llProgress.setVisibility(View.VISIBLE);
            progressView.clipComplete();
            tvSelectPets.setVisibility(View.GONE);
            tvMouth.setVisibility(View.GONE);
            tvMusic.setVisibility(View.GONE);
            tvAlbum.setVisibility(View.GONE);
            tvStopVideo.setVisibility(View.VISIBLE);
            tvStartVideo.setVisibility(View.GONE);
            return;
        }
        if (recordStateFlag == RECORD_CAT) {
            //编译文件
            compileCatVideo();
        }
        if (recordStateFlag == RECORD_PERSON) {
            //编译文件
            compilePersonVideo();
        }
    }

    @Override
    public void onCaptureDeviceCapsReady(int deviceIndex) {

    }

    @Override
    public void onCaptureDeviceError(int deviceIndex, int errorCode) {

    }

    @Override
    public void onCaptureDeviceAutoFocusComplete(int deviceIndex, boolean isFocused) {

    }

    @Override
    public void onCaptureDevicePreviewResolutionReady(int deviceIndex) {

    }

    @Override
    public void onCaptureDevicePreviewStarted(int deviceIndex) {

    }

    @Override
    public void onCaptureDeviceStopped(int deviceIndex) {

    }

    @Override
    public void onCaptureRecordingError(int errorCode) {

    }

    @Override
    public void onCaptureRecordingStarted(int deviceIndex) {
    }

    @Override
    public void onFirstVideoFramePresented(NvsTimeline nvsTimeline) {

    }

    @Override
    public void onStreamingEngineStateChanged(int state) {

    }

    @Override
    public void onCaptureRecordingDuration(int deviceIndex, long recordingDuration) {
        // Receives the running duration of the segment being written.
        recordingDuration(recordingDuration);
    }

    /**
     * 视频录制进行时刻
     *
     * @param recordingDuration 当前片段已录制的时长
     */
    private void recordingDuration(long recordingDuration) {
        // The current segment is not in the list yet, because stopRecord adds it, so its time is
        // added to the sum of the saved segments. Example: saved 4,000,000 plus current 2,500,000
        // gives 6500, past MIN_RECORD_TIME, so the finish button appears. At 15000 or more the bar
        // is pinned at the limit and recording stops with code 7.
        clipVideoInfo.setVideoTime(recordingDuration);
        long start = System.currentTimeMillis();
        long recording_time = 0;
        if (recordStateFlag == RECORD_CAT) {
            for (RecordClipVideoInfo recordClipVideoInfo : recordCatVideoInfo) {
                recording_time = recording_time + recordClipVideoInfo.getVideoTime();
            }
        } else if (recordStateFlag == RECORD_PERSON) {
            for (RecordClipVideoInfo recordClipVideoInfo : recordPersonVideoInfo) {
                recording_time = recording_time + recordClipVideoInfo.getVideoTime();
            }
        }
        Log.e("aaaaaaa", "耗时 " + (System.currentTimeMillis() - start));
        int time = (int) ((recording_time + clipVideoInfo.getVideoTime()) / 1000);
        //已经录制的时间+当前录制的时间
        if (time <= MAX_RECORD_TIME) {
            progressView.setProgress(time);
            tvTime.setText(TimeUtils.generateTime(time));
        }
        if (time >= MIN_RECORD_TIME) {
            ivFinish.setVisibility(View.VISIBLE);
        }
        if (time >= MAX_RECORD_TIME) {
            progressView.setProgress(MAX_RECORD_TIME);
            tvTime.setText(TimeUtils.generateTime(MAX_RECORD_TIME));
            AudioPlayer.getInstance(this).stopPlay();
            stopType = STOP_TYPE_3;
            getNvsStreamingContext().stopRecording();
        }
    }

    /**
     * 编译猫视频 调用原生接口
     */
    private void compileCatVideo() {
        // The dialog stays up until processVideoAndSave reports a result or the compile fails.
        if (!progressDialog.isShowing())
            progressDialog.show();
        //编译标记
        compileFlag = COMPILE_FLAG_CAT;
        // The lists are never empty here: both callers check checkMouthInfo first, and it returns
        // false on an empty list. The first clip's path is only passed to getCompileTimeline; every
        // clip, the first included, is appended to the track afterwards.
        NvsTimeline nvsTimeline = getCompileTimeline(recordCatVideoInfo.get(0).getVideoPath());
        NvsVideoTrack nvsVideoTrack = nvsTimeline.appendVideoTrack();
        for (int i = 0; i < recordCatVideoInfo.size(); i++) {
            nvsVideoTrack.appendClip(recordCatVideoInfo.get(i).getVideoPath());
        }
        // The whole timeline, from 0 to its duration, is written to the fixed cat path; the
        // remaining arguments are passed to the engine unchanged.
        getNvsStreamingContext().compileTimeline(nvsTimeline, 0, nvsTimeline.getDuration(), FILE_PATH_VIDEO_CAT, 256, 1, 0);
    }

    /**
     * 编译人视频 调用原生接口
     */
    private void compilePersonVideo() {
        // Follows the same steps as compileCatVideo, but with the person segments and output path;
        // callers have already checked the list through checkMouthInfo. compileFlag is set first
        // because onCompileFinished reads it.
        if (!progressDialog.isShowing())
            progressDialog.show();
        //编译标记
        compileFlag = COMPILE_FLAG_PERSON;
        NvsTimeline nvsTimeline = getCompileTimeline(recordPersonVideoInfo.get(0).getVideoPath());
        NvsVideoTrack nvsVideoTrack = nvsTimeline.appendVideoTrack();
        for (int i = 0; i < recordPersonVideoInfo.size(); i++) {
            nvsVideoTrack.appendClip(recordPersonVideoInfo.get(i).getVideoPath());
        }
        getNvsStreamingContext().compileTimeline(nvsTimeline, 0, nvsTimeline.getDuration(), FILE_PATH_VIDEO_PERSON,
                256, 1, 0);
    }

    /**
     * Builds an empty 720x1280 timeline with square pixels, 25 fps and 48 kHz stereo audio; the
     * caller adds the track and the clips. Audio output volume is set to 0 in the cat stage and to
     * 1 in the person stage when voice is on, and left as it is otherwise.
     */
    private NvsTimeline getCompileTimeline(String videoPath) {
        //创建设置视频剪辑的长宽高
        NvsVideoResolution videoResolution = new NvsVideoResolution();
        getNvsStreamingContext().getAVFileInfo(videoPath);
        videoResolution.imageWidth = 720;
        videoResolution.imageHeight = 1280;
        videoResolution.imagePAR = new NvsRational(1, 1);
        //视频帧率
        NvsRational videoFps = new NvsRational(25, 1);
        //创建设置音频剪辑的采样率和声道数
        NvsAudioResolution audioResolution = new NvsAudioResolution();
        audioResolution.sampleRate = 48000;
        audioResolution.channelCount = 2;
        if (recordStateFlag == RECORD_CAT) {
            //猫咪 音量为0
            getNvsStreamingContext().setAudioOutputDeviceVolume(0);
        }
        if (recordStateFlag == RECORD_PERSON && recordVoiceFlag) {
            //人 音量1
            getNvsStreamingContext().setAudioOutputDeviceVolume(1);
        }
        //创建时间线，createTimeline() 可以为视频和音频设置属性值
        return getNvsStreamingContext().createTimeline(videoResolution, videoFps, audioResolution);
    }

    /**
     * The dialog cannot be cancelled, but its key listener finishes the activity on any key event
     * and returns false, so the event is not consumed.
     */
    private void initCompileDialog() {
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

    @Override
    protected void attachBaseContext(Context newBase)//更新多语言
    {
        // Wraps the base context with the stored language before the activity loads its resources.
        super.attachBaseContext(MultiLanguage.setLocal(newBase));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from the edit screen drops the chosen music and restarts the rear camera
        // preview.
        if (requestCode == RequestCodeUtils.START_VIDEO_EDIT_REQUEST_CODE && resultCode == RequestCodeUtils.START_VIDEO_EDIT_RESULT_CODE) {
            //表现从视频编辑界面切换返回，默认不选择音乐
            mPlayMusic = null;
            startCapturePreview(AFTER_CAMERA, recordVoiceFlag, true);
        }
        // The returned paths are only logged. In the cat stage the screen moves on to the person
        // stage; in the person stage it resets and hands both stages' files to the subclass.
        if (requestCode == RequestCodeUtils.REQUEST_CODE_SELECT_VIDEO && resultCode == RequestCodeUtils.RESULT_CODE_SELECT_VIDEO) {
            String CutVideoPath = data.getStringExtra("videoPath");//裁剪后视频路径
            String CutMouthFile = data.getStringExtra("mouthFile");//对口型文件路径
            Log.i("cutvideo", "CutVideoPath : " + CutVideoPath);
            Log.i("cutvideo", "CutMouthFile : " + CutMouthFile);
            if (recordStateFlag == RECORD_CAT) {
                mNeedAnimalDetect = false;
                finishRecordCatVideo();
                // The compile callback is pointed at this activity again before the person stage
                // records.
                getNvsStreamingContext().setCompileCallback(this);
            } else if (recordStateFlag == RECORD_PERSON) {
                mNeedAnimalDetect = true;
                initRecord();
                compileCatPersonVideo();
            }
        }
        // The DATA column of the picked item gives a file path. If the provider lacks that column,
        // the video is refused with a toast; if no row comes back, nothing more happens.
        if (requestCode == RequestCodeUtils.REQUEST_PICK_VIDEO && resultCode == RESULT_OK) {
            Uri uri = data.getData();
            String filePath = null;
            String[] filePathColumn = {MediaStore.Video.Media.DATA};
            Cursor cursor = getContentResolver().query(uri, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                try {
                    int columnIndex = cursor.getColumnIndexOrThrow(filePathColumn[0]);
                    filePath = cursor.getString(columnIndex);
                } catch (IllegalArgumentException ex) {
                    Toast.makeText(VideoShootingCatActivity.this, ValuesUtils.getStringValues(mContext, R.string.unsupport_video), Toast.LENGTH_SHORT).show();
                    cursor.close();
                    return;
                }
                cursor.close();

            } else if (cursor != null) {
                cursor.close();
            }
            // The cut screen type follows the stage. The dialog shown here is closed in onResume
            // when this activity comes back.
            if (filePath != null) {
                if (recordStateFlag == RECORD_CAT) {
                    mNeedAnimalDetect = true;
                    //猫咪选择视频的界面和处理
                    CutVideoActivity.start(mContext, filePath, CutVideoActivity.TYPE_CUT_CAT);
                } else if (recordStateFlag == RECORD_PERSON) {
                    mNeedAnimalDetect = false;
                    //人选择视频的接口和处理
                    CutVideoActivity.start(mContext, filePath, CutVideoActivity.TYPE_CUT_PERSON);
                }
                //打开进度条
                if (progressDialog != null && !progressDialog.isShowing()) {
                    progressDialog.show();
                }
            }
        }
        // The cut result is handled the same way as the select-video result above.
        if (requestCode == RequestCodeUtils.REQUEST_CODE_CUT_VIDEO && resultCode == RESULT_OK) {
            String CutVideoPath = data.getStringExtra("videoPath");//视频路径
            String CutMouthFile = data.getStringExtra("mouthFile");//对口型文件路径
            Log.i("cutvideo", "CutVideoPath : " + CutVideoPath);
            Log.i("cutvideo", "CutMouthFile : " + CutMouthFile);
            if (recordStateFlag == RECORD_CAT) {
                mNeedAnimalDetect = false;

                finishRecordCatVideo();

                getNvsStreamingContext().setCompileCallback(this);
            } else if (recordStateFlag == RECORD_PERSON) {
                mNeedAnimalDetect = true;
                initRecord();
                compileCatPersonVideo();

            }
        }
        // setPlay(false) makes playMusic take its start branch, which hands the full track to
        // AudioPlayer.
        if (requestCode == RequestCodeUtils.REQUEST_CODE_SELECT_MUSIC && resultCode == RESULT_OK) {
            MusicInfo music = (MusicInfo) data.getSerializableExtra("select_music");//音乐信息
            if (music == null)
                return;
            mPlayMusic = music;
            mPlayMusic.setPlay(false);
            playMusic(mPlayMusic);

        }
    }

    //音乐播放的暂停
    public void playMusic(MusicInfo music) {
        // A playing track is stopped. Otherwise the track is trimmed to its full length, from 0 to
        // getDuration, and given to AudioPlayer.
        if (music == null)
            return;
        if (music.isPlay()) {
            AudioPlayer.getInstance(this).stopPlay();
        } else {
            music.setTrimIn(0);
            music.setTrimOut(music.getDuration());
            AudioPlayer.getInstance(this).setCurrentMusic(music, true);

        }
    }

    /**
     * 处理视频并保存
     *
     * @param intputFile 输入视频路径
     */
    private void processVideoAndSave(String intputFile) {
        //初始化数据
        MediaMetadataRetriever retr = new MediaMetadataRetriever();
        // Reads the compiled file's duration in milliseconds. The retriever is released before any
        // check, so every return path below has already freed it.
        retr.setDataSource(intputFile);
        // 获得视频长度（毫秒）
        String duration = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        try {
            retr.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A missing duration means the retriever could not read the file. A toast is shown here,
        // and the compile dialog is closed.
        if (duration == null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mContext, ValuesUtils.getStringValues(mContext, R.string.read_video_info_faild), Toast.LENGTH_SHORT).show();
                    progressDialog.dismiss();
                }
            });
            return;
        }
        int video_time = Integer.parseInt(duration);
        // Durations under one second are refused and the dialog is closed. Over 60 seconds a toast
        // warns and the value is cut to 60000, and then 100 ms is taken off the end. Example:
        // 15320 becomes 15220 and is processed up to 15,220,000; 70000 becomes 59900.
        if (video_time < 1000) {
            //视频太短，不处理
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mContext, ValuesUtils.getStringValues(mContext, R.string.video_duan), Toast.LENGTH_SHORT).show();
                    progressDialog.dismiss();
                }
            });
            return;
        }
        if (video_time > 60000) {
            //视频太长提示
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mContext, ValuesUtils.getStringValues(mContext, R.string.video_long), Toast.LENGTH_SHORT).show();
                }
            });
            video_time = 60000;
        }
        video_time -= 100;
        // A new processor is made for each call. Its output goes to a file named after the current
        // time under the record directory.
        mVideoProcessor = new VideoProcessor(mContext);
        mVideoProcessor.setInputVideoPath(intputFile);
        //设置视频输出
        String outFile = (SystemDir.DIR_RECORD_VIDEO + "/" + System.currentTimeMillis() + ".mp4");
        mVideoProcessor.setOutputVideoPath(outFile);
        mVideoProcessor.setDetectConfig(0L);
        // Animal detection is switched on only when the file being processed is the cat video.
        if (mNeedAnimalDetect)
            mVideoProcessor.enableAnimalDetect();
        //结束回调
        mVideoProcessor.setOnVideoCutFinishListener(new VideoProcessor.OnVideoProcessListener() {
            @Override
            public void onFinish(final List<MouthInfo> mouthInfos) {
                // Listener results are posted to the UI thread before any view or toast is
                // touched.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        // With no mouth frames, a toast for the current kind is shown and the flow
                        // stops, leaving the stage as it was.
                        if (mouthInfos == null || mouthInfos.size() == 0) {
                            if (mNeedAnimalDetect) {
                                Toast.makeText(mContext, getResources().getString(R.string.no_cat_mouth), Toast.LENGTH_SHORT).show();
                            }
                            if (!mNeedAnimalDetect) {
                                Toast.makeText(mContext, getResources().getString(R.string.no_cat_person), Toast.LENGTH_SHORT).show();
                            }
                            return;
                        }
                        // The JSON is written before the next step, because compileCatPersonVideo
                        // passes its path to the subclass.
                        if (mNeedAnimalDetect) {
                            //猫咪口型检测结束，写入文件
                            writeMouthInfo(FILE_NAME_MOUTH_CAT, mouthInfos);
                        }
                        if (!mNeedAnimalDetect) {
                            //人脸检测结束，写入文件
                            writeMouthInfo(FILE_NAME_MOUTH_PERSON, mouthInfos);
                        }
                        // A cat result opens the person stage. A person result resets the screen
                        // and starts the final step.
                        if (mNeedAnimalDetect) {
                            //录制猫的处理
                            finishRecordCatVideo();
                        }
                        if (!mNeedAnimalDetect) {
                            //录制人的处理  生成合成视频
                            initRecord();
                            compileCatPersonVideo();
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
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                });
            }

            @Override
            public void onCanceled() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.show(mContext, R.string.cancel);
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                });

            }
        });
        //进度回调
        mVideoProcessor.setOnFrameCallbackListener(new VideoProcessor.FrameCallbackListener() {
            @Override
            public void onFrameProgress(float progress) {
                // The value is capped at 100 for the log line only.
                float progress1 = Math.round(progress * 100) / 100;
                if (progress1 > 100) {
                    progress1 = 100;
                }
                LogUtils.e("vproc", "正在处理视频：" + progress1 + "%");
            }
        });
        // processVideo is given the range from 0 to video_time times 1000. An IOException from it
        // shows the failure toast and closes the dialog.
        try {
            mVideoProcessor.processVideo(0, (long) video_time * 1000);
        } catch (IOException e) {
            e.printStackTrace();
            ToastUtils.show(mContext, ValuesUtils.getStringValues(mContext, R.string.dispose_faild));
            progressDialog.dismiss();
        }
    }

    /**
     * Serializes the mouth list with Gson and replaces any earlier file of the same name, so only
     * the newest run's data remains. Failures are printed and otherwise ignored, and the caller
     * carries on either way.
     */
    private void writeMouthInfo(String fileName, List<MouthInfo> mouthInfos) {
        Gson gson = new Gson();
        String json = gson.toJson(mouthInfos);
        /**
         * 文件
         */
        File file = new File(SystemDir.DIR_MONTH_FILE);
        if (!file.exists()) {
            file.mkdirs();
        }
        try {
            File myFile = new File(SystemDir.DIR_MONTH_FILE, fileName);
            if (myFile.exists()) {
                myFile.delete();
            }
            if (!myFile.exists()) {
                myFile.createNewFile();
            }
            FileOutputStream fOut = new FileOutputStream(myFile);
            // 将要存储的字符串写入到文件中
            // The JSON is written as UTF-8 bytes.
            fOut.write(json.getBytes("utf-8"));
            fOut.flush();
            fOut.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes the two fixed compiled video paths and the two mouth JSON paths, built from the same
     * directory and file names that writeMouthInfo uses.
     */
    public void compileCatPersonVideo() {
        mCompileCatPersonVideo(FILE_PATH_VIDEO_CAT, FILE_PATH_VIDEO_PERSON, SystemDir.DIR_MONTH_FILE + "/" + FILE_NAME_MOUTH_CAT,
                SystemDir.DIR_MONTH_FILE + "/" + FILE_NAME_MOUTH_PERSON);
    }
}
