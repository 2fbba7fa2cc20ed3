/*
 * Runs the login sequence against the server and records the results on the device. login checks
 * the input, builds a multipart form with the credentials and a JSON block of client details, and
 * on success chains into getUserInfo with the returned access token. getUserInfo saves the user
 * and then starts two requests at once: getPwdLevel, which stores the password level, and
 * getSystemSettingInfo, which caches background images, saves server settings and login flags, and
 * then calls loginSuccess. Every step is bound to the presenter lifecycle, and all of them share
 * preferences through getSharedPrefs.
 */
package sdk.webview.fmc.com.fmcsdk.presenter;

import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import sdk.webview.fmc.com.fmcsdk.R;
import sdk.webview.fmc.com.fmcsdk.base.BasePresenter;
import sdk.webview.fmc.com.fmcsdk.base.UserApi;
import sdk.webview.fmc.com.fmcsdk.bean.IconBean;
import sdk.webview.fmc.com.fmcsdk.bean.LoginInfo;
import sdk.webview.fmc.com.fmcsdk.bean.LoginParamBean;
import sdk.webview.fmc.com.fmcsdk.bean.SystemSetting;
import sdk.webview.fmc.com.fmcsdk.bean.User;
import sdk.webview.fmc.com.fmcsdk.interfaces.LoginView;
import sdk.webview.fmc.com.fmcsdk.util.DESCoder;
import sdk.webview.fmc.com.fmcsdk.util.ImageUtils;
import sdk.webview.fmc.com.fmcsdk.util.PreferencesHelper;
import sdk.webview.fmc.com.fmcsdk.util.UserHelper;
import sdk.webview.fmc.com.fmcsdk.util.Utility;
import sdk.webview.fmc.com.fmcsdk.util.XLog;
import sdk.webview.fmc.com.fmcsdk.util.retrofit2.observer.ResponseTransformer;
import sdk.webview.fmc.com.fmcsdk.util.retrofit2.subscriber.ResponseSubscriber;

/**
 * 登录
 */

public class LoginPresenter extends BasePresenter<LoginView> {

    private String username, password;
    private String ciphertext;//密文
    private String imei = "";

    public LoginPresenter() {
    }

    /**
     * An empty field stops the login with a toast before any loading state or network call; null
     * counts as empty.
     */
    public void login(String username, String password) {

        if (TextUtils.isEmpty(username)) {
            view.ToastMessage(R.string.msg_login_usernameisnull);
            return;
        }

        if (TextUtils.isEmpty(password)) {
            view.ToastMessage(R.string.msg_login_psdisnull);
            return;
        }

        this.username = username;
        this.password = new String(DESCoder.encodeToBase64(password));
        view.showLoading();

        // When no IMEI is available, the identifier is built from the username, so user1 gives
        // user1pad.
        if (TextUtils.isEmpty(Utility.getIMEI(view.getViewContext()))) {
            imei = username + "pad";
        } else {
            imei = Utility.getIMEI(view.getViewContext());
        }
        // The plain string fields are collected first and then turned into request parts in one
        // pass below.
        Map<String, String> map = new HashMap<String, String>();
        map.put("username", username);
        map.put("password", password);
        LoginParamBean bean = new LoginParamBean();
        bean.setClientType("1");
        bean.setImei(imei);
        bean.setBrand(Build.BRAND);//手机品牌
        bean.setOs("android");
        bean.setOsVersion(Build.VERSION.RELEASE);
        bean.setVersion("1.0");
        Gson gson = new Gson();
        String attachment = gson.toJson(bean);//客户端的信息
        map.put("attachment", attachment);
        Map<String, RequestBody> partMap = new HashMap<>();
        RequestBody requestBody;
        for (String field : map.keySet()) {
            // Each map entry becomes a multipart/form-data part named after its key, so the form
            // has username, password and attachment parts; a null value is sent as an empty
            // string.
            requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), map.get(field) != null ? map.get(field) : "");
            partMap.put(field, requestBody);
        }
        getApi(UserApi.class).userLogin2(getDefaultAddress() + "/uc/login", "XMLHttpRequest", "1", partMap)
                .compose(new ResponseTransformer<LoginInfo>(bindToLifeCycle()))
                .subscribe(new ResponseSubscriber<LoginInfo>() {

                    @Override
                    public void success(LoginInfo baseData) {
                        // Passes the access token from the login record and the password argument
                        // on to getUserInfo, which stores both with the user.
                        LoginPresenter.this.getUserInfo(baseData.getRecord().getAccessToken(), password);
                    }

                    @Override
                    public void onRequestAgain() {

                    }

                    // When the server reports a failure, this shows errMsg and ends the loading
                    // state; the true return value goes back to ResponseSubscriber.
                    @Override
                    public boolean operationError(LoginInfo loginInfo, String status, String errMsg) {
                        Toast.makeText(view.getViewContext(), errMsg, Toast.LENGTH_SHORT).show();
                        view.hideLoading();
                        return true;
                    }

                    // A transport error notifies the view through connentError and hides loading,
                    // and only then does the base handling run.
                    @Override
                    public void onError(Throwable e) {
                        view.connentError();
                        view.hideLoading();
                        super.onError(e);
                    }
                });
    }

    /**
     * A retry calls this method again with the same token and password, so the follow-up requests
     * below can start more than once.
     */
    public void getUserInfo(final String accessToken, final String password) {
        getApi(UserApi.class).getUserInfo(getDefaultAddress() + "/uc/user/getUserInfo", "XMLHttpRequest", accessToken)
                .compose(new ResponseTransformer<User>(bindToLifeCycle()))
                .subscribe(new ResponseSubscriber<User>() {
                    @Override
                    public void success(User baseData) {
                        // The token and password are set on the record before UserHelper.saveUser
                        // stores it, so the saved user carries both.
                        baseData.getRecord().setAccessToken(accessToken);
                        baseData.getRecord().setPassword(password);
                        UserHelper.saveUser(baseData);//保存用户信息
                        // Both follow-up requests start here without waiting for each other; only
                        // getSystemSettingInfo calls loginSuccess, so the password level may be
                        // stored before or after login completes.
                        LoginPresenter.this.getPwdLevel(accessToken);//获取当前登录用户密码等级
                        LoginPresenter.this.getSystemSettingInfo(accessToken);

                        //保存多语言
                        final String defaultLang = baseData.getRecord().getDefaultLang();
                        // The language index is written only when the server supplies a default
                        // language.
                        if (!TextUtils.isEmpty(defaultLang)) {
                            XLog.i(defaultLang);
                            String[] language = view.getViewContext().getResources().getStringArray(R.array.multi_language_code);
                            // Stores the position of defaultLang in multi_language_code under
                            // lang. If the array were zh, en and defaultLang were en, lang becomes
                            // 1. With no match nothing is written; because the loop does not stop,
                            // a repeated code leaves the last matching index.
                            for (int i = 0; i < language.length; i++) {
                                if (language[i].equals(defaultLang))
                                    getSharedPrefs().edit().putInt("lang", i).apply();
                            }
                        }
                    }

                    @Override
                    public void onRequestAgain() {
                        LoginPresenter.this.getUserInfo(accessToken, password);
                    }

                    @Override
                    public boolean operationError(User user, String status, String errMsg) {
                        Toast.makeText(view.getViewContext(), errMsg, Toast.LENGTH_SHORT).show();
                        view.hideLoading();
                        return true;
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.connentError();
                        view.hideLoading();
                        super.onError(e);
                    }
                });
    }

    /**
     * Last step of the login chain; its response sets the cached background images and the
     * preference flags before loginSuccess is called.
     */
    private void getSystemSettingInfo(final String accessToken) {
        getApi(UserApi.class).getSystemSettingInfo(getDefaultAddress() + "/uc/mobile/sett", "XMLHttpRequest", accessToken)
                .compose(new ResponseTransformer<SystemSetting>(bindToLifeCycle()))
                .subscribe(new ResponseSubscriber<SystemSetting>() {
                    @Override
                    public void success(SystemSetting baseData) {
                        String start_url = baseData.getRecord().getAPP_START_PAGE_IMG();
                        String about_url = baseData.getRecord().getABOUT_PAGE_IMG();
                        // One try block covers both images, so malformed JSON in the start page
                        // value also skips the about page image, while the settings save below
                        // still runs.
                        try {
                            if (!TextUtils.isEmpty(start_url)) {
                                String imageUrl = new JSONObject(start_url).optString("url");
                                if (!TextUtils.isEmpty(imageUrl)) {
                                    // The file name is the text after the last slash, cut at the
                                    // first dot: /img/start.png gives start, saved as
                                    // start_StartBG. A URL with no slash uses the whole string.
                                    String[] bgname = imageUrl.substring(imageUrl.lastIndexOf("/") + 1).split("\\.");
                                    // Relative paths are prefixed with the server address;
                                    // anything starting with http, https included, is used as
                                    // given.
                                    imageUrl = imageUrl.startsWith("http") ? imageUrl : getDefaultAddress() + imageUrl;
                                    ImageUtils.downloadImage(view.getViewContext(), imageUrl, bgname[0] + "_StartBG", getSharedPrefs());//启动页背景
                                }
                            }
                            if (!TextUtils.isEmpty(about_url)) {
                                String imageUrl = new JSONObject(about_url).optString("url");
                                if (!TextUtils.isEmpty(imageUrl)) {
                                    String[] bgname = imageUrl.substring(imageUrl.lastIndexOf("/") + 1).split("\\.");
                                    imageUrl = imageUrl.startsWith("http") ? imageUrl : getDefaultAddress() + imageUrl;
                                    ImageUtils.downloadImage(view.getViewContext(), imageUrl, bgname[0] + "_AboutBG", getSharedPrefs());//关于页面背景
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        PreferencesHelper.saveData(baseData);//服务器设置

                        // These flags are written only on this success path, so a failed settings
                        // request leaves fmc_islogin unset by this call.
                        getSharedPrefs().edit().putString("firstOpen", "noFirstOpen").apply();//标记已经启动
                        getSharedPrefs().edit().putBoolean("fmc_islogin", true).apply();//用户已登录
                        getSharedPrefs().edit().putString("image_size", baseData.getRecord().getCOMPRESSION_SIZE()).apply();
                        view.loginSuccess();
                    }

                    // Errors here end loading and notify connentError, but the user already saved
                    // by getUserInfo stays stored.
                    @Override
                    public void onError(Throwable e) {
                        view.connentError();
                        view.hideLoading();
                        super.onError(e);
                    }

                    @Override
                    public void onRequestAgain() {
                        LoginPresenter.this.getSystemSettingInfo(accessToken);
                    }

                    @Override
                    public boolean operationError(SystemSetting systemSetting, String status, String errMsg) {
                        Toast.makeText(view.getViewContext(), errMsg, Toast.LENGTH_SHORT).show();
                        view.hideLoading();
                        return true;
                    }
                });
    }

    /**
     * 获取当前登录用户密码等级
     *
     * @param accessToken
     */
    private void getPwdLevel(String accessToken) {
        // Runs alongside getSystemSettingInfo and never changes the loading state; its errors go
        // only to the base handling, and its retry handler does nothing.
        getApi(UserApi.class).getPwdLevel(getDefaultAddress() + "/pa/common/staff/getPwdLevel", "XMLHttpRequest", accessToken)
                .compose(new ResponseTransformer<IconBean>(bindToLifeCycle()))
                .subscribe(new ResponseSubscriber<IconBean>() {
                    @Override
                    public void success(IconBean baseData) {
                        XLog.i("getPwdLevel--" + baseData.toString());
                        // The record is the level string itself, stored under psd_level.
                        getSharedPrefs().edit().putString("psd_level", baseData.getRecord()).apply();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }

                    @Override
                    public void onRequestAgain() {

                    }

                });
    }
}
