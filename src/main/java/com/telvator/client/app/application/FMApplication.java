package com.telvator.client.app.application;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import sdk.webview.fmc.com.fmcsdk.base.UserApi;
import sdk.webview.fmc.com.fmcsdk.bean.ResultBean;
import sdk.webview.fmc.com.fmcsdk.manager.FMSdk;
import sdk.webview.fmc.com.fmcsdk.util.Utility;
import sdk.webview.fmc.com.fmcsdk.util.XLog;
import sdk.webview.fmc.com.fmcsdk.util.retrofit2.observer.ApiFactory;

/**
 * Application class that configures the SDK at start-up and owns a shared thread pool for
 * background work. onCreate compares the current process name with the package name, so the SDK is
 * configured only in the main process. getCrcSize reads the CRC of classes.dex from the installed
 * APK, compares it with a value fetched from a server, and ends the process on a mismatch.
 */
public class FMApplication extends Application {
    /**
     * The queue holds 10 tasks. ThreadPoolExecutor adds threads beyond the 5 core ones only when
     * this queue is full, up to 128 threads, and rejects further submissions after that.
     */
    private static final BlockingQueue<Runnable> sPoolWorkQueue =
            new LinkedBlockingQueue<>(10);

    /**
     * Idle threads above the five core ones stop after one second.
     */
    public static final Executor THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(5, 128, 1,
            TimeUnit.SECONDS, sPoolWorkQueue);
    public static int messageSoundCount = 0;
    public Executor getExecutor() {
        return THREAD_POOL_EXECUTOR;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        String curProcess = getProcessName(this, android.os.Process.myPid());
        if (getPackageName().equals(curProcess)) {
            String appName = (String) Utility.getMetaData(this, "APP_NAME");
            String time = (String) Utility.getMetaData(this, "FMC_VERSION_TIME");
            // The second underscore-separated part is passed on, so "x_2" yields "2".
            String[] split = time.split("_");
            String address = (String) Utility.getMetaData(this, "FMC_DEFAULT_ADDRESS");
            FMSdk.standard(true, appName, split[1], address, this);
            FMSdk.init(this);
        }

    }

    /**
     * Returns the name of the running process whose pid matches. It returns null when the system
     * lists no processes or none match, and onCreate then skips SDK setup because equals(null) is
     * false.
     */
    public static String getProcessName(Context context, int pid) {
        ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
        if (runningApps == null) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
            if (procInfo.pid == pid) {
                return procInfo.processName;
            }
        }
        return null;
    }
    public void getCrcSize() {
        try {
            ZipFile z = new ZipFile(getPackageCodePath());

            ZipEntry dexentry = z.getEntry("classes.dex");//具体查找哪一项，这里是以classes.dex为例

            XLog.i( "dexentry:" + dexentry.getCrc());
            z.close();
            // The expected CRC is requested with the same second part of FMC_VERSION_TIME, and no
            // request is made when that metadata is empty.
            String time = (String) Utility.getMetaData(this, "FMC_VERSION_TIME");
            if (!TextUtils.isEmpty(time)) {
                String[] split = time.split("_");
                ApiFactory.getFactory().create(UserApi.class)
                        .getCrcSize("http://203.0.113.10:9000/uc/mobile/getCrcSize", split[1])
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<ResultBean>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {

                            }

                            @Override
                            public void onNext(ResultBean resultBean) {
                                // 校验失败时退出应用
                                if (!resultBean.getRecord().equals(String.valueOf(dexentry.getCrc()))) {
                                    System.exit(0);
                                }
                            }
                        });
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }
}
