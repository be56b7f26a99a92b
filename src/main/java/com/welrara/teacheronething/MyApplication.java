/*
 * Keeps the running Application and its context in static fields set in onCreate, so other classes
 * can reach them without a Context. Both fields are null until onCreate runs.
 */
package com.welrara.teacheronething;

import android.app.Application;
import android.content.Context;

public class MyApplication extends Application {

    private static MyApplication instance;
    /**
     * 全局 Context（Toast 等使用）
     */
    public static Context mAppContext;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        mAppContext = getApplicationContext();
    }

    public static MyApplication getInstance() {
        return instance;
    }
}
