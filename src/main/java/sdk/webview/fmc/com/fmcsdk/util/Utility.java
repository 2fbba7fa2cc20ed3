/*
 * Groups app-level helpers: manifest metadata and device ID lookup, and moving to the login page
 * or H5 home page after closing the tracked Activities. It also launches the camera into the image
 * folder, deletes H5 images with their database record and extracts a code from scanned text.
 * Logout clears the login flag and stored token before going to the login page. The H5 home URL is
 * built from the stored base address and the current token.
 */
package sdk.webview.fmc.com.fmcsdk.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import sdk.webview.fmc.com.fmcsdk.activity.H5Activity;
import sdk.webview.fmc.com.fmcsdk.activity.LoginActivity;
import sdk.webview.fmc.com.fmcsdk.app.AppManager;
import sdk.webview.fmc.com.fmcsdk.bean.User;
import sdk.webview.fmc.com.fmcsdk.db.DBManager;
import sdk.webview.fmc.com.fmcsdk.db.Record;

public class Utility {
    /**
     * Matches a code or id parameter after "?" or "&" and captures its value up to the next "&" or
     * "#". Example: "a?code=X1&b=2" yields "X1".
     */
    private static final Pattern CODE_PARAM = Pattern.compile("[?&](code|id)=([^&#]*)");

    /**
     * 读取清单中application的meta-data，没有时为null
     */
    public static Object getMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // An application with no meta-data entries has a null bundle.
            return info.metaData == null ? null : info.metaData.get(key);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * 设备IMEI，无权限或取不到时为空字符串
     */
    public static String getIMEI(Context context) {
        try {
            // The permission is checked so the device ID call is not made without
            // READ_PHONE_STATE. Any exception from the lookup also yields "".
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                    != PackageManager.PERMISSION_GRANTED) {
                return "";
            }
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm == null ? null : tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * token过期：关闭所有页面，进入登录页（也可由广播接收器调用）
     */
    public static void startLoginActivity(Context context) {
        // AppManager closes the Activities it tracks before the login page starts.
        AppManager.getAppManager().finishAllActivity();
        Intent intent = new Intent(context, LoginActivity.class);
        // A context that is not an Activity, such as the application context, needs
        // FLAG_ACTIVITY_NEW_TASK to start an Activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 退出登录：清除登录状态和token，再进入登录页
     */
    public static void startLoginActivityOrClearData(Context context) {
        // The token is blanked and saved back instead of deleting the user, so getUserId and
        // getUserName still return the saved values.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(Constant.ISLOGIN, false).apply();
        User user = UserHelper.getSavedUser();
        if (user != null && user.getRecord() != null) {
            user.getRecord().setAccessToken("");
            UserHelper.saveUser(user);
        }
        startLoginActivity(context);
    }

    /**
     * 进入H5首页；应用关闭时点击通知保存的messageUrl优先打开（只用一次）
     */
    public static void startLoginActivityForH5Home(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The stored base address is followed by "/h5/mytask/?accessToken=" and the current token.
        // An empty token still leaves the parameter in place.
        String url = prefs.getString(Constant.BASE_ADDRESS_URL, "") + "/h5/mytask/?accessToken=" + UserHelper.getToken();
        // ACTIVITY_IS_EXIST defaults to true, so the saved message URL is used only after the flag
        // was set to false. The flag is then reset and the URL removed, so later launches return
        // to the home URL.
        if (!prefs.getBoolean(Constant.ACTIVITY_IS_EXIST, true)) {
            String messageUrl = prefs.getString(Constant.MESSAGEURL, "");
            if (!TextUtils.isEmpty(messageUrl)) {
                url = messageUrl;
            }
            prefs.edit().putBoolean(Constant.ACTIVITY_IS_EXIST, true).remove(Constant.MESSAGEURL).apply();
        }
        AppManager.getAppManager().finishAllActivity();
        Intent intent = new Intent(context, H5Activity.class);
        intent.putExtra(Constant.H5_TITLE, "");
        intent.putExtra(Constant.HIDE_HEADER, false);
        intent.putExtra(Constant.H5_URL, url);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 系统相机拍照，图片写入ImageUtils.getImagePath(imageName)
     */
    public static void startPhotoActivity(Activity activity, int requestCode, String imageName) {
        File file = new File(ImageUtils.getImagePath(imageName, activity));
        // The authority is the package name plus ".fileprovider" and must match the provider
        // declared in the manifest.
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // These grants let the camera app write the photo through the content URI into the app
        // folder.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 删除H5图片（原图、缩略图）及其数据库记录
     */
    public static void deleteH5Image(Context context, Record record) {
        // The record's "imageUrl" holds the image file name, and both image files are deleted
        // before the database row.
        deleteH5ImageNotUpload(record.getString("imageUrl"), context);
        DBManager.getDBManager(context).delete(record);
    }

    /**
     * 删除未上传的H5图片（原图、缩略图）
     */
    public static void deleteH5ImageNotUpload(String imageName, Context context) {
        if (TextUtils.isEmpty(imageName)) {
            return;
        }
        FileUtil.deleteOneFile(ImageUtils.getH5ImagePath(imageName, context));
        FileUtil.deleteOneFile(ImageUtils.getH5ImageThumPath(imageName, context));
    }

    /**
     * 扫码结果中的编码："...id=xx&ver=.."取id；否则取code或id参数；都没有时为原内容
     */
    public static String getScanCode(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        // Example: for "x?id=AB%20C&ver=2", the value runs from after "id=" to "&ver=" and decodes
        // to "AB C". A missing "id=" makes start 2, which the start >= 3 test rejects.
        int start = url.indexOf("id=") + 3;
        int end = url.lastIndexOf("&ver=");
        if (start >= 3 && end >= start) {
            return URLEncodeUtils.decoder(url.substring(start, end));
        }
        // Otherwise the first code or id parameter anywhere in the text is used.
        Matcher matcher = CODE_PARAM.matcher(url);
        if (matcher.find()) {
            return URLEncodeUtils.decoder(matcher.group(2));
        }
        // Text with neither parameter, such as a bare code, is returned unchanged.
        return url;
    }
}
