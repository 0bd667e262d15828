/*
 * Base activity for the editing screens. It localizes the context, tracks the activity in
 * AppManager, and stops the NvsStreamingContext both on creation and when the app goes to the
 * background. It runs the subclass hooks in a fixed order: layout, views, title, data, then
 * listeners.
 */
package com.ixvera.miaowtalknew.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.ixvera.commoncore.utils.AppManager;
import com.ixvera.miaowtalknew.utils.Util;
import com.github.jokar.multilanguages.library.MultiLanguage;
import com.meicam.sdk.NvsStreamingContext;

/**
 * 视频剪辑相关界面的基类，负责获取（必要时初始化）meicam 的 NvsStreamingContext
 */
public abstract class CutBaseActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = "BaseActivity";

    public Activity mContext;


    /**
     * 设置布局
     *
     * @return 布局资源 id
     */
    protected abstract int initRootView();

    /**
     * 初始化View
     */
    protected abstract void initViews();

    /**
     * 初始化Title
     */
    protected abstract void initTitle();

    /**
     * 初始化数据
     */
    protected abstract void initData();

    /**
     * 初始化事件
     */
    protected abstract void initListener();

    /**
     * Reuses the process-wide streaming context if one exists and otherwise initializes it with
     * the licence asset. It reads mContext, so it must not run before onCreate sets that field.
     */
    protected NvsStreamingContext getNvsStreamingContext() {
        NvsStreamingContext nvsStreamingContext = NvsStreamingContext.getInstance();
        if (nvsStreamingContext == null) {
            nvsStreamingContext = NvsStreamingContext.init(mContext, "assets:/SenseME.lic");
        }
        return nvsStreamingContext;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // 从后台被带到前台时直接关闭
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            // Returning here skips the streaming stop, the AppManager registration and every init
            // hook, so such an instance gets no layout or views.
            finish();
            return;
        }
        // 停止当前的预览
        getNvsStreamingContext().stop();

        AppManager.getInstance().addActivity(this);
        //设置布局
        setContentView(initRootView());
        //初始化View
        initViews();
        //初始化标题栏
        initTitle();
        //初始化数据
        initData();
        //初始化事件
        initListener();


    }

    @Override
    protected void onStop() {
        super.onStop();
        // Checked on each stop, so the context is stopped only when Util.isBackground says so, not
        // on every onStop.
        if (Util.isBackground(this)) {
            // 手机切换到后台时,停止预览
            getNvsStreamingContext().stop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppManager.getInstance().finishActivity(this);
    }

    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        if (overrideConfiguration != null) {
            Configuration configuration = getBaseContext().getResources().getConfiguration();
            // Copies the base context's current configuration into the requested override before
            // applying it, so the activity ends up with that configuration instead of the
            // requested changes.
            overrideConfiguration.setTo(configuration);
        }
        super.applyOverrideConfiguration(overrideConfiguration);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(MultiLanguage.setLocal(newBase));
    }
}
