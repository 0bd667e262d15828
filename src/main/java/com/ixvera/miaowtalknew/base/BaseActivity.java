/*
 * Base activity that sets up each screen in a fixed order: it registers itself with AppManager,
 * inflates the layout from getLayoutId, binds views with ButterKnife, then calls initView before
 * initData. Subclasses supply those three methods. Resume and pause are reported to MobclickAgent,
 * and pausing also hides the keyboard of a focused EditText. Destroying the activity removes it
 * from AppManager. The locale context comes from MultiLanguage in attachBaseContext, and
 * applyOverrideConfiguration copies the base context's configuration over any incoming override.
 */
package com.ixvera.miaowtalknew.base;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.ixvera.commoncore.utils.AppManager;
import com.ixvera.commoncore.utils.ScreenUtils;
import com.ixvera.commoncore.utils.ToastUtils;
import com.github.jokar.multilanguages.library.MultiLanguage;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

/**
 * activity基类
 */
public abstract class BaseActivity extends AppCompatActivity {
    public Activity mContext;
    public Gson gson;
    Unbinder unbinder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        gson = new Gson();
        AppManager.getInstance().addActivity(this);
        setContentView(getLayoutId());
        // Binding has to come after setContentView, because the annotated views only exist once
        // the layout is inflated.
        unbinder = ButterKnife.bind(this, this);
        // initView runs before initData, so data loading can fill views that are already set up.
        initView();
        initData();
    }

    protected abstract void initData();

    protected abstract void initView();

    protected abstract int getLayoutId();


    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        clearFocus();
    }

    /**
     * 清除焦点
     */
    protected void clearFocus() {
        View focusView = getWindow().getDecorView().getRootView().findFocus();
        if (focusView != null) {
            // Only an EditText gets its keyboard closed; any other focused view is left alone.
            if (focusView instanceof EditText) {
                EditText currentEditText = (EditText) focusView;
                ScreenUtils.closeKeybord(currentEditText, mContext);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppManager.getInstance().finishActivity(this);
    }

    public void showToast(String msg) {
        ToastUtils.show(this, msg);
    }

    public void showToast(int msg) {
        ToastUtils.show(this, msg);
    }

    /**
     * 使用基础上下文的配置覆盖传入的配置
     * @param configuration
     */
    @Override
    public void applyOverrideConfiguration(Configuration configuration) {
        if (configuration != null) {
            // setTo replaces every field of the incoming configuration, so the override matches
            // the base context from attachBaseContext.
            configuration.setTo(getBaseContext().getResources().getConfiguration());
        }
        super.applyOverrideConfiguration(configuration);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        Context context = MultiLanguage.setLocal(newBase);
        super.attachBaseContext(context);
    }
}
