/*
 * Tracks open activities in one static stack, reached through a lazily created singleton. Callers
 * add an activity when it is created and remove it through finishActivity.
 */
package com.welrara.teacheronething.base;

import android.app.Activity;

import java.util.Stack;

/**
 * 界面栈管理：BaseActivity 创建时入栈，销毁时出栈
 */
public class AppManager {
    /**
     * Static, so it is shared by every AppManager reference.
     */
    private static final Stack<Activity> activityStack = new Stack<>();
    private static AppManager instance;

    private AppManager() {
    }

    public static AppManager getAppManager() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    /**
     * 移出栈，仍在运行的界面同时结束（从 onDestroy 调用时只移出）
     */
    public void finishActivity(Activity activity) {
        // A null activity is ignored.
        if (activity != null) {
            activityStack.remove(activity);
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                activity.finish();
            }
        }
    }
}
