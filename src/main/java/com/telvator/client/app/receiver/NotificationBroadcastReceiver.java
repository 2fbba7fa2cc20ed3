/*
 * Handles a notification-clicked broadcast that carries a message id, a receipt flag and a target
 * URL. When the user is logged in, it reports the message as read if a token and a numeric id
 * exist. If the app has no open screens, it relaunches the app through its launcher intent and
 * leaves the URL in preferences. Otherwise it opens the URL, or the my-messages page, in the web
 * view screen. The fields are set in onReceive and later read by messageRead and its callback.
 */
package com.telvator.client.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import sdk.webview.fmc.com.fmcsdk.activity.H5Activity;
import sdk.webview.fmc.com.fmcsdk.app.AppManager;
import sdk.webview.fmc.com.fmcsdk.base.BaseData;
import sdk.webview.fmc.com.fmcsdk.base.UserApi;
import sdk.webview.fmc.com.fmcsdk.util.UserHelper;
import sdk.webview.fmc.com.fmcsdk.util.Utility;
import sdk.webview.fmc.com.fmcsdk.util.XLog;
import sdk.webview.fmc.com.fmcsdk.util.retrofit2.observer.ApiFactory;

/**
 * 监听小米手机点击通知后的广播 用于启动应用进入指定页面
 */
public class NotificationBroadcastReceiver extends BroadcastReceiver {
    private String messageId;
    private String messageReceipt = "false";
    private String messageUrl;
    private Context context;
    /**
     * Along with 403, this status is treated as an expired or rejected token in the read-receipt
     * reply.
     */
    public static final String TOKEN_ERROR_STATUS = "401";
    private SharedPreferences defaultSharedPreferences;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        XLog.i("小米点击了通知栏", context);
        defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String action = intent.getAction();
        // Zero activities tracked by AppManager is taken to mean the app has no open screens.
        int activitySize = AppManager.getAppManager().getActivitySize();
        messageId = intent.getStringExtra("messageId");
        messageReceipt = intent.getStringExtra("messageReceipt");
        messageUrl = intent.getStringExtra("messageUrl");
        XLog.i("action=" + action, context);
        if (action.equals("notification_clicked")) {
            boolean islogin = defaultSharedPreferences.getBoolean("fmc_islogin", false);
            if (!islogin) {
                XLog.i("ISLOGIN=", context);
                return;
            } else {
                //发送信息已阅读
                if (!TextUtils.isEmpty(UserHelper.getToken()) && !TextUtils.isEmpty(messageId) && TextUtils.isDigitsOnly(messageId)) {
                    messageRead();
                }
                XLog.i("activitySize=" + activitySize, context);
                // 应用退出情况下 跳转进入启动页（启动页根据是否登录进入home或者login）
                if (activitySize == 0) {
                    PackageManager packageManager = context.getPackageManager();
                    String packageName = context.getApplicationInfo().packageName;
                    Intent launchIntent = packageManager.getLaunchIntentForPackage(packageName);
                    Editor edit = defaultSharedPreferences.edit();
                    edit.putBoolean("ActivityIsExist", false).apply();
                    // Writing a null URL with putString removes the key, so a stale URL from an
                    // earlier click does not stay behind.
                    edit.putString("messageUrl", messageUrl).apply();
                    // NEW_TASK is required because a receiver's context is not an activity and has
                    // no task of its own.
                    launchIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(launchIntent);
                //应用在后台
                } else {
                    Editor edit = defaultSharedPreferences.edit();
                    edit.putBoolean("ActivityIsExist", true).apply();
                    // With no token, nothing is opened, even though ActivityIsExist has already
                    // been set to true.
                    if (!TextUtils.isEmpty(UserHelper.getToken())) {
                        //直接进入我的消息
                        Intent h5Intent = new Intent();
                        h5Intent.putExtra("h5_title", "推送消息");
                        h5Intent.putExtra("hideH5Header", false);
                        XLog.i("messageUrl=" + messageUrl, context);
                        if (TextUtils.isEmpty(messageUrl)) {
                            String baseAddress = defaultSharedPreferences.getString("base_address_url", "");
                            // Built from the stored base address, the mytask path with the token
                            // as accessToken, and a myMessage fragment. An empty base address
                            // leaves only the relative path.
                            String myMessageUrl = baseAddress + "/h5/mytask?accessToken=" + UserHelper.getToken() + "#/myMessage";
                            h5Intent.putExtra("h5_url", myMessageUrl);
                        } else {
                            h5Intent.putExtra("h5_url", messageUrl);
                        }
                        h5Intent.setClass(context, H5Activity.class);
                        h5Intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(h5Intent);
                    }
                }
            }
        }
    }

    /**
     * Sends the read receipt on an IO thread and handles the reply on the main thread. Network
     * errors are ignored, and a 401 or 403 status sends the user to login using the context saved
     * in onReceive.
     */
    private void messageRead() {
        ApiFactory.getFactory().create(UserApi.class)
                .sendMessageRead(defaultSharedPreferences.getString("base_address_url", "") + "/uc/msg/read",
                        "XMLHttpRequest", UserHelper.getToken(), UserHelper.getUserId(), Long.parseLong(messageId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseData>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(BaseData baseData) {
                        if (baseData.getStatus().equals(TOKEN_ERROR_STATUS) || (baseData.getStatus().equals("403"))) {
                            XLog.i("点击推送消息token过期");
                            Utility.startLoginActivity(context);
                        }
                    }
                });
    }
}
