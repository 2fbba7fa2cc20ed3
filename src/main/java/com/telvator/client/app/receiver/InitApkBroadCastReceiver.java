/*
 * Reacts to package install, removal and replacement broadcasts. Apart from logging, it acts only
 * when this app's own package is replaced, and then it deletes the apk folder it keeps in external
 * storage.
 */
package com.telvator.client.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;

import sdk.webview.fmc.com.fmcsdk.util.FileUtil;

/**
 * 应用安装、卸载、替换的广播接收器,本应用被替换后清空特定目录下的apk
 */
public class InitApkBroadCastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
        }
        if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
            String packageName = context.getApplicationInfo().packageName;
            String localpackage = intent.getDataString();
            Log.i("Media","监听到系统广播删除");
        }
        if (Intent.ACTION_PACKAGE_REPLACED.equals(intent.getAction())) {
            String packageName = context.getApplicationInfo().packageName;
            String replacedPackageUri =intent.getDataString();
            Log.i("Media","监听到系统广播替换替换的包名："+replacedPackageUri.substring(8,replacedPackageUri.length())+"本包名："+packageName);
            // The data string has the form package:name, so dropping the first eight characters
            // (the length of "package:") leaves the bare package name to compare with this app's
            // own.
            if(replacedPackageUri.substring(8,replacedPackageUri.length()).equals(packageName)){
                //清除apk文件夹
                String apposPath = Environment.getExternalStorageDirectory().getAbsolutePath() +
                        "/fmc/" +
                        PreferenceManager.getDefaultSharedPreferences(context).getString("APP_NAME", "fmsdk");
                // The folder is the external storage root, then /fmc/, then the stored APP_NAME
                // (fmsdk when the name is absent), then /apk.
                FileUtil.deleteApkFile(apposPath + "/apk");
            }
        }
    }
}
