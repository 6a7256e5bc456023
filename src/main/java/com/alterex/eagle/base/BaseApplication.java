/*
 * Application entry point. It records itself in a static field, lets BaseContext do its setup,
 * then starts push and analytics, and it gives BaseContext database version 1.
 */
package com.alterex.eagle.base;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import cn.jpush.android.api.JPushInterface;

import com.tendcloud.tenddata.TCAgent;

/**
 * 应用入口（清单里的 Application）：BaseContext 建好图片加载器，这里再启动推送和统计。
 */
public class BaseApplication extends BaseContext {

    private static BaseApplication application;

    /**
     * 全局的 Application Context
     */
    public static Context getApplication() {
        return application;
    }

    @Override
    public void onCreate() {
        // Set before super.onCreate() so getApplication() already returns this instance while the
        // base setup runs.
        application = this;
        super.onCreate();
        // 推送
        JPushInterface.init(this);
        // 统计
        TCAgent.init(this);
    }

    @Override
    public int getDBVersion() {
        // DatabaseHelper.getInstance passes this value as the app database's version.
        return 1;
    }

    /**
     * 没有 BaseDBModel 的表要建，返回 null 时 BaseContext 不建库（推送消息另存在 MessageDBHelper）
     */
    @Override
    public List<Class> registerModel() {
        return null;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }
}
