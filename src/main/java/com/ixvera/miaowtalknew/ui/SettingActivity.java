/*
 * Settings screen that sends each option row to another screen, shows and clears the size of the
 * local cache, and handles login state. initView binds the rows and sets the login row's label
 * from the distribution channel and a login check. initData then fills in the language label and
 * the cache size, so it depends on those views already being bound. From then on, the login row's
 * label text decides whether a tap logs the user in or out.
 */
package com.ixvera.miaowtalknew.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvera.miaowtalknew.MyApplication;
import com.ixvera.miaowtalknew.R;
import com.ixvera.miaowtalknew.config.SystemDir;
import com.ixvera.miaowtalknew.utils.FileSizeUtils;
import com.ixvera.miaowtalknew.utils.FileUtils;
import com.ixvera.miaowtalknew.utils.LocalManageUtil;
import com.ixvera.miaowtalknew.utils.LoginCheckUtils;
import com.ixvera.miaowtalknew.utils.MediaScannerUtil;
import com.ixvera.miaowtalknew.utils.UMengHelper;
import com.ixvera.miaowtalknew.utils.ValuesUtils;

import java.io.File;

/**
 * 描述：项目默认设置模块.
 */
public class SettingActivity extends MultiActivity implements View.OnClickListener {
    private ImageView ivBack;
    private TextView tvTitle;
    private RelativeLayout rlMyMusic;
    private RelativeLayout rlLanguage;
    private RelativeLayout rlFeedback;
    private RelativeLayout rlAbout;
    private RelativeLayout rlCleanCache;
    private TextView tvCache;
    private TextView tvLanguage;
    private RelativeLayout rlytExitLogin;
    private RelativeLayout rlModifyPassword;
    private TextView tvOpts;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initData() {
        // Shows the language currently selected for this context, as returned by LocalManageUtil.
        tvLanguage.setText(LocalManageUtil.getSelectLanguage(mContext));
        initCacheData();
    }

    /**
     * 初始化缓存数据
     */
    private void initCacheData() {
        // Measures only DIR_LONG_CACHE. A missing folder counts as 0 bytes, which byteToMB still
        // formats for the label.
        File file = new File(SystemDir.DIR_LONG_CACHE);
        long totalMirrorCache = 0;
        if (file.exists()) {
            totalMirrorCache = FileSizeUtils.getFolderSize(file);
        }
        String fileSize = FileSizeUtils.byteToMB(totalMirrorCache);
        tvCache.setText(fileSize);
    }

    /**
     * 清空缓存文件.
     */
    private void cleanCache() {
        // Empties eight folders, including both video download folders, so videos that
        // SelectVideoActivity found there show as not downloaded on its next visit.
        FileUtils.delAllFile(SystemDir.DIR_COMPILE_CAT_VIDEO);
        FileUtils.delAllFile(SystemDir.DIR_COMPILE_PERSON_VIDEO);
        FileUtils.delAllFile(SystemDir.DIR_MONTH_FILE);
        FileUtils.delAllFile(SystemDir.DIR_RECORD_VIDEO);
        FileUtils.delAllFile(SystemDir.DIR_DOWNLOAD_CAT_VIDEO);
        FileUtils.delAllFile(SystemDir.DIR_DOWNLOAD_PERSON_VIDEO);
        FileUtils.delAllFile(SystemDir.DIR_UPDATE_APK);
        FileUtils.delAllFile(SystemDir.DIR_COMPILE_MIX_VIDEO);
        // Recomputes the size after the deletions so the label shows what is left. The media scan
        // then runs last, on DIR_LONG_CACHE with the mp4 type.
        initCacheData();
        //刷新下系统视频库
        MediaScannerUtil.scanFile(SystemDir.DIR_LONG_CACHE, "video/mp4");
    }

    @Override
    protected void initView() {
        tvTitle = findViewById(R.id.tv_title);
        ivBack = findViewById(R.id.iv_back);
        rlMyMusic = findViewById(R.id.rl_my_music);
        rlLanguage = findViewById(R.id.rl_language);
        rlFeedback = findViewById(R.id.rl_feedback);
        rlAbout = findViewById(R.id.rl_about);
        rlCleanCache = findViewById(R.id.rl_clean_cache);
        tvCache = findViewById(R.id.tv_cache);
        tvLanguage = findViewById(R.id.tv_language);
        rlytExitLogin = findViewById(R.id.rlyt_exit_login);
        rlModifyPassword = findViewById(R.id.rl_modify_password);
        tvOpts = findViewById(R.id.tv_opts);
        rlMyMusic.setOnClickListener(this);
        rlLanguage.setOnClickListener(this);
        rlFeedback.setOnClickListener(this);
        rlAbout.setOnClickListener(this);
        rlCleanCache.setOnClickListener(this);
        rlytExitLogin.setOnClickListener(this);
        rlModifyPassword.setOnClickListener(this);

        // On the GoogleStore channel both account rows are hidden, so their click cases cannot
        // fire there. On other channels tvOpts shows exit_login when the user is logged in and
        // no_login otherwise.
        if ("GoogleStore".equals(UMengHelper.getChannelName(mContext))) {
            rlytExitLogin.setVisibility(View.GONE);
            rlModifyPassword.setVisibility(View.GONE);
        } else {
            rlytExitLogin.setVisibility(View.VISIBLE);
            rlModifyPassword.setVisibility(View.VISIBLE);
            if (LoginCheckUtils.checkUserIsLogin(mContext)) {
                tvOpts.setText(ValuesUtils.getStringValues(mContext, R.string.exit_login));
            } else {
                tvOpts.setText(ValuesUtils.getStringValues(mContext, R.string.no_login));
            }

        }

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 选项模块点击跳转.
     *
     * @param view 控件
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_my_music:
                SelectMusicActivity.start(mContext);
                break;
            case R.id.rl_language:
                //切换语言
                SelectLanguageActivity.start(mContext);
                break;
            case R.id.rl_feedback:
                //跳转反馈界面
                FeedbackActivity.start(mContext);
                break;
            case R.id.rl_about:
                //点击关于，实现应用界面跳转
                AboutActivity.start(mContext);
                break;
            case R.id.rl_clean_cache:
                //清空缓存
                cleanCache();
                break;
            case R.id.rlyt_exit_login:
                // Login state is read from the label set in initView rather than checked again.
                // The no_login text sends the user to password login; any other text clears the
                // stored token, user id and mobile to empty strings. Both paths close this screen.
                if (ValuesUtils.getStringValues(mContext, R.string.no_login).equals(tvOpts.getText().toString().trim())) {
                    startActivity(new Intent(mContext, PwdLoginActivity.class));
                    finish();
                } else {
                    MyApplication.mPreferenceProvider.setToken("");
                    MyApplication.mPreferenceProvider.setUId("");
                    MyApplication.mPreferenceProvider.setMobile("");
                    finish();
                }

                break;
            case R.id.rl_modify_password:
                // Logged-in users go to the password change screen and others to login. Either way
                // this screen closes.
                if (LoginCheckUtils.checkUserIsLogin(mContext)) {
                    startActivity(new Intent(mContext, PwdModifyActivity.class));
                    finish();
                    break;

                } else {
                    startActivity(new Intent(mContext, PwdLoginActivity.class));
                    finish();
                }
                break;
            default:
        }
    }

    /**
     * Plain launch with no extras and no result expected.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, SettingActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }
}
