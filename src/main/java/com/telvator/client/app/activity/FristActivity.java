/*
 * Startup routing screen. It stops push delivery if it is running, then opens the login screen or
 * the welcome screen depending on whether a saved User exists and a firstOpen flag is set. It also
 * seeds the default sound, vibrate, wifi_up and offline-mode preferences, and then finishes
 * itself.
 */
package com.telvator.client.app.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.telvator.client.app.R;

import sdk.webview.fmc.com.fmcsdk.activity.LoginActivity;
import sdk.webview.fmc.com.fmcsdk.base.BaseActivity;
import sdk.webview.fmc.com.fmcsdk.bean.User;
import sdk.webview.fmc.com.fmcsdk.interfaces.FristView;
import sdk.webview.fmc.com.fmcsdk.presenter.FristPresenter;
import sdk.webview.fmc.com.fmcsdk.util.PreferencesHelper;
import sdk.webview.fmc.com.fmcsdk.util.XLog;

public class FristActivity extends BaseActivity<FristView, FristPresenter> implements FristView {


    @Override
    protected int getLayoutId() {
        return R.layout.activity_frist;
    }

    @Override
    protected void init(Bundle savedInstanceState) {

        // An empty value, which is the default when the key is absent, means login is shown even
        // when a saved user exists.
        String isFirstOpen = sharedPrefs.getString("firstOpen", "");
        boolean isPushStopped = JPushInterface.isPushStopped(context.getApplicationContext());
        if (!isPushStopped) {
            //关闭推送
            JPushInterface.stopPush(this);
        }
        User user = PreferencesHelper.getData(User.class);
        if (user != null) {
            if (TextUtils.isEmpty(isFirstOpen)) {
                //进入登录界面
                startActivity(new Intent(this, LoginActivity.class));
            } else {
                //进入欢迎页
                startActivity(new Intent(this, WelcomeActivity.class));
            }
        } else {
            //进入登录界面
            XLog.i("data为null");
            startActivity(new Intent(this, LoginActivity.class));
        }
        //默认开启声音
        SharedPreferences.Editor edit = sharedPrefs.edit();
        // Each default is written only when its key is missing, so a value the user changed later
        // survives every launch.
        if (!sharedPrefs.contains("sound")) {
            edit.putBoolean("sound", true).apply();
        }
        //默认开启震动
        if (!sharedPrefs.contains("vibrate")) {
            edit.putBoolean("vibrate", true).apply();
        }
        //默认关闭wifi_up
        if (!sharedPrefs.contains("wifi_up")) {
            edit.putBoolean("wifi_up", false).apply();
        }
        //默认关闭离线模式
        if (!sharedPrefs.contains("open_offLine_mode")) {
            edit.putBoolean("open_offLine_mode", false).apply();
        }
        // Finishing here leaves only the activity started above, so Back does not return to this
        // routing screen.
        finish();
    }

    @Override
    protected FristPresenter createPresenter() {
        return new FristPresenter();
    }

}
