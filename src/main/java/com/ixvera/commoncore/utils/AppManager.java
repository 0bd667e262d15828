/*
 * Keeps one process-wide list of live activities: addActivity registers an activity once, and
 * finishActivity removes it from the list and finishes it. Both methods lock the single instance,
 * so calls from different threads do not interleave.
 */
package com.ixvera.commoncore.utils;

import android.app.Activity;

import java.util.Stack;

/**
 * Activity 栈管理：界面创建时入栈，销毁时出栈.
 */
public class AppManager {

    private static final AppManager INSTANCE = new AppManager();

    private final Stack<Activity> activityStack = new Stack<>();

    private AppManager() {
    }

    public static AppManager getInstance() {
        return INSTANCE;
    }

    /**
     * 添加 Activity 到栈
     */
    public synchronized void addActivity(Activity activity) {
        // The contains check keeps an activity from being listed twice if it is registered again,
        // and a null activity is ignored.
        if (activity != null && !activityStack.contains(activity)) {
            activityStack.add(activity);
        }
    }

    /**
     * 移出栈并结束该 Activity（已在结束或因配置变化重建时不再 finish）
     */
    public synchronized void finishActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        activityStack.remove(activity);
        // An activity that is already finishing, or is being recreated for a configuration change,
        // is only removed from the list and is not finished a second time.
        if (!activity.isFinishing() && !activity.isChangingConfigurations()) {
            activity.finish();
        }
    }
}
