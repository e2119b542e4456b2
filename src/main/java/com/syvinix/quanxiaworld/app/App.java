/*
 * Application subclass that keeps the application Context in a static field for code that has no
 * Context of its own, then starts the utility, SMS and push SDKs.
 */
package com.syvinix.quanxiaworld.app;

import android.app.Application;
import android.content.Context;

import com.blankj.utilcode.util.Utils;
import com.syvinix.quanxiaworld.util.JPushUtil;

import cn.jpush.sms.SMSSDK;

/**
 * 应用入口，保存全局Context并初始化各个SDK
 */
public class App extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        // 先设置Context，HttpFactory、NoticeDB、FileUtil等都通过getContext取得它
        context = getApplicationContext();
        Utils.init(this);
        SMSSDK.getInstance().initSdk(this);
        JPushUtil.getInstance().init(this);
    }

    /**
     * Returns null until onCreate has run.
     */
    public static Context getContext() {
        return context;
    }
}
