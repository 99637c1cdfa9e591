package com.bralazo.color;

import android.content.Context;

import androidx.multidex.MultiDexApplication;

import com.bralazo.color.greendao.GreenDaoManager;

import app.core.AppContextHolder;
import app.startup.StartupTasks;
import app.util.AppUtils;
import app.util.NetworkUtil;
import app.util.ToastUtils;

public class FunColorApp extends MultiDexApplication {

    private void initServices() {
        Context appCtx = getApplicationContext();
        // The shared application context is registered first, so the services set up after it can
        // rely on it.
        AppContextHolder.init(appCtx);
        ToastUtils.setAppContext(appCtx);
        AppDataManager.getInstance().init(appCtx);
        GreenDaoManager.getInstance().init(appCtx);
        NetworkUtil.initClient();

        // The asset archive path is built from this package name and its version name, so each
        // installed version has its own path. The system property funcolor.server (for example
        // http://127.0.0.1:8642) points the app at another content server.
        String server = System.getProperty("funcolor.server", "https://assets.example");
        NetworkUtil.url = String.format("%s/color/app/%s/%s/pic.zip", server, getPackageName(), AppUtils.getVersionName(appCtx));
    }

    private void initPlaceholderOne() {
    }

    private void initPlaceholderTwo() {
    }
    @Override
    public void onCreate() {
        super.onCreate();

        // Startup tasks run before the services in initServices are set up.
        StartupTasks.run();
        initServices();
        initPlaceholderOne();
        initPlaceholderTwo();
    }
}
