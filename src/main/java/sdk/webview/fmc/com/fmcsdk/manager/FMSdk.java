/*
 * Entry point for a host app that embeds an H5 web module: it logs in with a token, caches the
 * user and system settings, starts background services and opens H5Activity pages. init must run
 * first, because it stores the static context that the other methods read, apart from standard and
 * stopAllService, which take their own. The shared preference "base_address_url" is the server
 * root that every request and page URL is built from; call and standard write it. Logins go call,
 * then getUserInfo, then getSystemSettingInfo, then startService. Push and main-screen navigation
 * go through sendHeartBeat, which checks the token before opening a page.
 */
package sdk.webview.fmc.com.fmcsdk.manager;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.tencent.smtt.sdk.QbSdk;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import sdk.webview.fmc.com.fmcsdk.R;
import sdk.webview.fmc.com.fmcsdk.activity.H5Activity;
import sdk.webview.fmc.com.fmcsdk.activity.LoginActivity;
import sdk.webview.fmc.com.fmcsdk.app.AppManager;
import sdk.webview.fmc.com.fmcsdk.base.BaseData;
import sdk.webview.fmc.com.fmcsdk.base.UserApi;
import sdk.webview.fmc.com.fmcsdk.bean.MyTaskNum;
import sdk.webview.fmc.com.fmcsdk.bean.SystemSetting;
import sdk.webview.fmc.com.fmcsdk.bean.User;
import sdk.webview.fmc.com.fmcsdk.service.LocationService;
import sdk.webview.fmc.com.fmcsdk.service.UploadImageService;
import sdk.webview.fmc.com.fmcsdk.util.NetworkUtils;
import sdk.webview.fmc.com.fmcsdk.util.PreferencesHelper;
import sdk.webview.fmc.com.fmcsdk.util.UserHelper;
import sdk.webview.fmc.com.fmcsdk.util.XLog;
import sdk.webview.fmc.com.fmcsdk.util.retrofit2.observer.ApiFactory;
import sdk.webview.fmc.com.fmcsdk.util.retrofit2.observer.RetrofitFactory;

/**
 * All state and methods are static, so one set of callbacks and service intents is shared by every
 * caller in the process.
 */
public class FMSdk {
    /**
     * Compared as a string because each response reports its status as text.
     */
    private static final String SUCCESS_STATUS = "200";
    /**
     * Stays null until init runs, so calling other methods before init fails when they read
     * preferences or start activities.
     */
    private static Context context;
    private String messageUrl;
    private String messageId;
    private String messageType;
    private String messageReceipt;
    private String messageTitle;
    private String messageSubtitle;
    /**
     * Written by push and read later by the heartbeat callback for type 0, so a second push before
     * the first heartbeat answers replaces the page to open.
     */
    private static String loadUrl;
    /**
     * Kept so stopAllService can stop the same components later; each stays null until
     * startService creates it.
     */
    private static Intent gpsIntent;
    private static Intent uploadImageIntent;
    private static FMSdk instance;
    /**
     * Replaced on every call, so only the latest caller of call receives login results.
     */
    private static LoginFMCallBack loginFMCallBack;
    private static PushCallBack pushCallBack;
    private static GotoMainBack gotoMainBack;


    /**
     * 初始化FMCSDK
     */
    public static void init(Context context) {
        FMSdk.context = context;
        // Runs before anything reads SystemSetting or the user through PreferencesHelper.
        PreferencesHelper.init(context);
        RetrofitFactory.init("http://192.168.200.29/",context);

        // The callback only logs whether the X5 web core loaded; a failed load does not stop init.
        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {
            @Override
            public void onViewInitFinished(boolean x5Loaded) {
                if (x5Loaded){
                    Log.i("FMSdk","X5加载成功");
                }else{
                    Log.i("FMSdk","X5加载失败");
                }

            }

            @Override
            public void onCoreInitFinished() {
            }
        };
        //x5内核初始化接口
        QbSdk.initX5Environment(context,  cb);
    }

    /**
     * 开启后台服务（上传定位点和上传拍照图片）
     */
    private static void startService() {
        // The settings come from the copy saved by getSystemSettingInfo, so on a fresh install
        // with no saved settings only the image upload service starts.
        SystemSetting systemSetting = PreferencesHelper.getData(SystemSetting.class);
        if (systemSetting != null) {
            SystemSetting.RecordBean record = systemSetting.getRecord();
            if (record != null) {
                String is_gps = record.getIS_GPS();
                if (!TextUtils.isEmpty(is_gps)) {
                    // The GPS service starts only when IS_GPS is exactly "1" and TRAJECTORY_CYCLE
                    // is non-empty; that cycle value goes to LocationService unchanged as the
                    // "gpsTime" extra.
                    if (is_gps.equals("1")) {
                        if (!TextUtils.isEmpty(record.getTRAJECTORY_CYCLE())) {
                            gpsIntent = new Intent(context, LocationService.class);
                            gpsIntent.putExtra("gpsTime", record.getTRAJECTORY_CYCLE());
                            context.startService(gpsIntent);
                        }
                    }
                }
            }
        }
        // The upload service starts on every call, whatever the GPS settings say.
        uploadImageIntent = new Intent(context, UploadImageService.class);
        context.startService(uploadImageIntent);
    }

    /**
     * 调起SDK方法
     *
     * @param map 传参集合
     */
    public static void call(Map<String, String> map, LoginFMCallBack callBack) {
        //记录是否是SDK方式
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("IS_SDK", true).apply();
        // The callback is stored before any branch, so it is in place when the asynchronous login
        // requests complete.
        loginFMCallBack = callBack;

        // A null map is treated like a map without "url", which leads to the stored-address
        // branch.
        String url = map == null ? "" : map.get("url");
        if (TextUtils.isEmpty(url)) {
            String baseUrl = PreferenceManager.getDefaultSharedPreferences(context)
                    .getString("base_address_url", "");
            // With no URL passed and none stored, the login screen opens instead of a web page.
            if (TextUtils.isEmpty(baseUrl)) {
                Intent intent = new Intent();
                intent.setClass(context, LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } else {
                // Any open H5Activity is finished first so the new page does not stack on an old
                // one.
                boolean activityExist = AppManager.isActivityExist(H5Activity.class);
                if (activityExist) {
                    AppManager.getAppManager().finishActivity(H5Activity.class);
                }
                String address = PreferenceManager.getDefaultSharedPreferences(context).getString
                        ("base_address_url", "");
                // Reuses the token already saved by UserHelper rather than asking for a new one.
                startH5(address + "/?accessToken=" + UserHelper.getToken() + "&fromUN=true");
            }
        } else {
            String token = map.get("token");
            // The URL is stored before the token is checked, so even a call with an empty token
            // changes the base address used by later requests.
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("base_address_url", url).apply();
            if (TextUtils.isEmpty(token)) {
                Toast.makeText(context, "token不能为空", Toast.LENGTH_SHORT).show();
            } else {
                getUserInfo(token);
            }
        }

    }

    /**
     * 停止所有后台服务
     */
    public static void onDestroy() {
        stopAllService(context);
    }


    /**
     * 获得用户信息
     */
    public static void getUserInfo(final String accessToken) {
        // The base address is read when the request is made, so it reflects whatever call just
        // stored.
        String baseUrl = PreferenceManager.getDefaultSharedPreferences(context)
                .getString("base_address_url", "");
        ApiFactory.getFactory().create(UserApi.class)
                .getUserInfo(baseUrl + "/uc/user/getUserInfo", "XMLHttpRequest", accessToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<User>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (loginFMCallBack != null) {
                            // 500 is the code for a transport failure; 401 below means the server
                            // answered with a status other than "200".
                            loginFMCallBack.loginStatus(500);
                        }
                    }

                    @Override
                    public void onNext(User baseData) {
                        if (baseData.getStatus().equals(SUCCESS_STATUS)) {
                            // The token is copied into the user record so UserHelper.saveUser
                            // keeps it with the user.
                            baseData.getRecord().setAccessToken(accessToken);
                            // The settings answer is delivered on the main thread, which cannot
                            // run until this method returns, so the user is already saved when
                            // loginStatus(200) fires.
                            getSystemSettingInfo(accessToken);
                            UserHelper.saveUser(baseData);
                            String defaultLang = baseData.getRecord().getDefaultLang();
                            if (!TextUtils.isEmpty(defaultLang)) {
                                XLog.i(defaultLang);
                                String[] language = context.getResources().getStringArray(R.array.multi_language_code);
                                // The loop has no break: if the code appears twice, the last
                                // matching index wins, and if it is absent the stored "lang" index
                                // stays as it was.
                                for (int i = 0; i < language.length; i++) {
                                    if (language[i].equals(defaultLang)) {
                                        // Stores the position in multi_language_code, not the code
                                        // itself; for example, a defaultLang found at index 2
                                        // stores 2.
                                        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("lang", i).apply();
                                    }
                                }
                            }

                        } else if (loginFMCallBack != null) {
                            loginFMCallBack.loginStatus(401);
                        }
                    }
                });
    }

    /**
     * 获取系统参数
     */
    public static void getSystemSettingInfo(final String accessToken) {
        String baseUrl = PreferenceManager.getDefaultSharedPreferences(context)
                .getString("base_address_url", "");
        ApiFactory.getFactory().create(UserApi.class)
                .getSystemSettingInfo(baseUrl + "/uc/mobile/sett", "XMLHttpRequest", accessToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<SystemSetting>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failure here reports 500 and also shows a toast, unlike a failed
                        // user-info request, which only reports 500.
                        if (loginFMCallBack != null) {
                            loginFMCallBack.loginStatus(500);
                        }
                        NetworkUtils.exceptionToast(context, e);
                    }

                    @Override
                    public void onNext(SystemSetting baseData) {
                        if (baseData.getStatus().equals(SUCCESS_STATUS)) {
                            // Saved before the callback and before startService, which reads these
                            // settings back.
                            PreferencesHelper.saveData(baseData);
                            if (loginFMCallBack != null) {
                                // The only place loginStatus(200) is sent, so success means both
                                // the user and the settings have been saved.
                                loginFMCallBack.loginStatus(200);
                            }
                            startService();
                        } else {
                            if (loginFMCallBack != null) {
                                loginFMCallBack.loginStatus(401);
                            }
                        }
                    }
                });
    }

    /**
     * 获得消息中心Count
     *
     * @param token 用户登录令牌
     */
    public static void getMessageCount(String token, final TaskCountCallBack taskCountCallBack) {
        // Unlike the other requests, this one passes only the URL and token, with no
        // "XMLHttpRequest" value.
        String address = PreferenceManager.getDefaultSharedPreferences(context).getString("base_address_url","");
        ApiFactory.getFactory().create(UserApi.class)
                .getMyTaskNum(address + "/uc/wf/task/total", token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<MyTaskNum>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (taskCountCallBack != null) {
                            taskCountCallBack.getMessageCountError(500);
                        }
                        NetworkUtils.exceptionToast(context, e);
                    }

                    @Override
                    public void onNext(MyTaskNum baseData) {
                        if (baseData.getStatus().equals(SUCCESS_STATUS)) {
                            if (taskCountCallBack != null) {
                                // Reports the total from the response; a null callback silently
                                // drops both success and error.
                                taskCountCallBack.getMessageCountSuccess(baseData.getRecord().getTotal());
                            }
                        } else {
                            if (taskCountCallBack != null) {
                                taskCountCallBack.getMessageCountError(401);
                            }
                        }
                    }
                });
    }

    /**
     * 后台推送方法
     *
     * @param msg 推送消息JSON
     */
    public static void push(String msg, PushCallBack callBack) {
        // The callback is stored even when the message is rejected below, so it replaces any
        // earlier push callback.
        pushCallBack = callBack;
        String url = PreferenceManager.getDefaultSharedPreferences(context)
                .getString("base_address_url","");
        String token = "";
        if (!TextUtils.isEmpty(msg)) {
            try {
                // Invalid JSON is only printed and the method returns, so neither a callback nor a
                // toast reports it.
                JSONObject json = new JSONObject(msg);
                String msgUrl = json.optString("url");
                token = json.optString("token");
                // An empty token or an empty url shows a toast and stops before any request is
                // sent.
                if (TextUtils.isEmpty(token)) {
                    Toast.makeText(context, "token不能为空", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    if (TextUtils.isEmpty(msgUrl)) {
                        Toast.makeText(context, "没有找到指定的跳转页面", Toast.LENGTH_SHORT).show();
                        return;
                    } else if (!msgUrl.startsWith("http")) {
                        // A relative path is joined to the stored base address with "/", and the
                        // placeholder "#accessToken#" is replaced by the token; for example, base
                        // B, url "h5/x?accessToken=#accessToken#" and token T give B +
                        // "/h5/x?accessToken=T".
                        loadUrl = url + "/" + msgUrl.replace("#accessToken#", token);
                    } else {
                        // Absolute URLs, meaning any that begin with "http", are used as given
                        // apart from the token substitution.
                        loadUrl = msgUrl.replace("#accessToken#", token);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
            // The page is not opened here; sendHeartBeat opens it only if the server accepts the
            // token.
            sendHeartBeat(0, token);
        } else {
            Toast.makeText(context, "没有找到指定的msg", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * type 0 opens the page prepared by push and type 1 opens the task home page; any other value
     * sends the request but opens nothing.
     */
    private static void sendHeartBeat(final int type, final String token) {
        final String baseUrl = PreferenceManager.getDefaultSharedPreferences(context)
                .getString("base_address_url", "");
        ApiFactory.getFactory().create(UserApi.class)
                .sendHeartBeat(baseUrl + "/uc/mobile/heartbeat", "XMLHttpRequest", token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseData>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Both stored callbacks are notified whichever method started the
                        // heartbeat, so a callback left from an earlier push or gotoMainAct call
                        // is also invoked.
                        if (pushCallBack != null) {
                            pushCallBack.pushStatus(500);
                        }
                        if (gotoMainBack != null) {
                            gotoMainBack.gotoMainStatus(500);
                        }
                    }

                    @Override
                    public void onNext(BaseData result) {
                        // Both 401 and 403 are reported to callers as 401, the expired-token code.
                        if (result.getStatus().equals("401") || result.getStatus().equals("403")) {
                            XLog.i("推送消息token过期.");
                            if (pushCallBack != null) {
                                pushCallBack.pushStatus(401);
                            }
                            if (gotoMainBack != null) {
                                gotoMainBack.gotoMainStatus(401);
                            }
                        } else if (result.getStatus().equals(SUCCESS_STATUS)) {
                            // The existing H5Activity is closed before the new page starts, as in
                            // call.
                            boolean activityExist = AppManager.isActivityExist(H5Activity.class);
                            if (activityExist) {
                                AppManager.getAppManager().finishActivity(H5Activity.class);
                            }
                            if (type == 0) {
                                // "&fromUN=true" is appended to the pushed URL as-is.
                                startH5(loadUrl + "&fromUN=true");
                            }else if (type == 1){
                                startH5(baseUrl + "/h5/mytask/?accessToken=" + token + "&fromUN=true");
                            }
                        } else {
                            // Any status other than 200, 401 or 403 gives a toast only and no
                            // callback.
                            Toast.makeText(context, "当前网络连接失败", Toast.LENGTH_SHORT).show();
                        }

                    }
                });
    }

    /**
     * 关闭所有后台服务
     */
    public static void stopAllService(Context context) {
        // Stops only the services started through startService in this process; without an intent
        // there is nothing to stop.
        if (gpsIntent != null) {
            Log.i("FmsSdk", "关闭定时服务");
            context.stopService(gpsIntent);
        }

        if (uploadImageIntent != null) {
            context.stopService(uploadImageIntent);
        }


    }

    /**
     * 启动后台服务
     */
    public static void startServices() {
        startService();
    }

    public static void standard(boolean flag,String appName, String versionStr , String address, Context context) {
        // Marks non-SDK mode, the opposite of what call writes, so whichever of the two runs last
        // decides the stored "IS_SDK" flag.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("IS_SDK", false).apply();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("APP_NAME", appName).apply();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("standard", flag).apply();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("FMC_VERSION_TIME", versionStr).apply();
        String baseUrl = PreferenceManager.getDefaultSharedPreferences(context).getString("base_address_url", "");
        // The address is used only as a default: a base address already stored, for example by
        // call, is kept.
        if (TextUtils.isEmpty(baseUrl)){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("base_address_url", address).apply();
        }
    }

    public static void gotoTaskListAct(String token) {
        String baseUrl = PreferenceManager.getDefaultSharedPreferences(context)
                .getString("base_address_url", "");
        // Opens the task list directly, with no heartbeat check of the token.
        startH5(baseUrl + "/h5/mytask/?accessToken=" + token + "#/myTask&fromUN=true");
    }

    public static void gotoMainAct(final String token, GotoMainBack callBack) {
        gotoMainBack = callBack;
        // When the network is available the page opens only after sendHeartBeat accepts the token;
        // offline, the task page opens at once and the callback is never invoked.
        if (NetworkUtils.isAvailable(context)) {
            sendHeartBeat(1, token);
        }else{
            String baseUrl = PreferenceManager.getDefaultSharedPreferences(context)
                    .getString("base_address_url", "");
            startH5(baseUrl + "/h5/mytask/?accessToken=" + token + "&fromUN=true");
        }
    }

    /**
     * Every H5 page opens through here with an empty title and the header shown.
     */
    private static void startH5(String url) {
        Intent intent = new Intent();
        intent.putExtra("h5_title", "");
        intent.putExtra("hideH5Header", false);
        intent.putExtra("h5_url", url);
        intent.setClass(context, H5Activity.class);
        // The context can be a non-Activity context, and Android requires this flag to start an
        // activity from one.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }


    /**
     * Receives 200 after settings are saved, 401 for a server status other than "200", and 500 for
     * a request failure.
     */
    public interface LoginFMCallBack {
        void loginStatus(int code);
    }

    /**
     * Receives only 401 for a rejected token or 500 for a request failure; a successful heartbeat
     * opens the page without calling back.
     */
    public interface PushCallBack {
        void pushStatus(int code);
    }

    /**
     * getMessageCountError receives 401 for a server status other than "200" and 500 for a request
     * failure.
     */
    public interface TaskCountCallBack {
        void getMessageCountSuccess(int messageCount);

        void getMessageCountError(int code);
    }

    /**
     * Called with the same codes as PushCallBack, and only when the network was available.
     */
    public interface GotoMainBack{
        void gotoMainStatus(int code);
    }


}
