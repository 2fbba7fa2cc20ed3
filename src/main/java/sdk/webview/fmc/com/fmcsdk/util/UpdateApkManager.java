/*
 * Downloads an APK to external storage on a background thread and then offers to install it.
 * downloadApk stores the activity, URL and version id and starts the thread. The runnable builds
 * paths under <external storage>/fmc/<APP_NAME>/apk, then either reuses an APK already saved for
 * that version, deletes it, or streams a fresh download into a .tmp file and renames it to .apk.
 * Outcomes reach mHandler as message codes: DOWN_NOSDCARD shows a toast, and DOWN_OVER opens a
 * dialog that cannot be cancelled, where confirm launches the system installer and cancel closes
 * every activity.
 */
package sdk.webview.fmc.com.fmcsdk.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import sdk.webview.fmc.com.fmcsdk.R;
import sdk.webview.fmc.com.fmcsdk.app.AppManager;
import sdk.webview.fmc.com.fmcsdk.view.GPSCustomDialog;

/**
 * 下载APK
 */
public class UpdateApkManager {
    private Activity mContext;
    private Thread downLoadThread;
    private String apkUrl = "";
    private String versionId = "";
    /**
     * Message codes sent from the download thread to mHandler.
     */
    private final int DOWN_NOSDCARD = 0;
    private final int DOWN_OVER = 2;
    private String versionName = "";
    private String savePath = "";
    private String apkFilePath = "";
    private String tmpFilePath = "";
    File apkfile;

    public UpdateApkManager() {
    }


    public void downloadApk(Activity activity, String apkUrl, String versionId) {
        this.mContext = activity;
        this.apkUrl = apkUrl;
        this.versionId = versionId;

        downLoadThread = new Thread(mdownApkRunnable);
        downLoadThread.start();
    }


    /**
     * The handler runs on the looper of the thread that created this manager, which is where the
     * toast and dialog are shown.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWN_NOSDCARD:
                    Toast.makeText(mContext, R.string.msg_not_download_apk, Toast.LENGTH_SHORT).show();
                    break;
                case DOWN_OVER:
                    installApk();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 更新的Runnable方法
     */
    private Runnable mdownApkRunnable = new Runnable() {

        @Override
        public void run() {
            try {
                // The stored FMC_VERSION_TIME and versionId are both parsed as dates by
                // DateUtil.dateToStamp; versionId also forms part of the file names.
                String version = PreferenceManager.getDefaultSharedPreferences(mContext).getString("FMC_VERSION_TIME", "");
                // Example: with APP_NAME "fmc" and versionId "2020", the files are "fmc_2020.apk"
                // and "fmc_2020.tmp". The directory default for APP_NAME is "fmsdk", not "fmc".
                String apkName = PreferenceManager.getDefaultSharedPreferences(mContext).getString("APP_NAME", "fmc") + "_" + versionId + ".apk";
                String tmpApk = PreferenceManager.getDefaultSharedPreferences(mContext).getString("APP_NAME", "fmc") + "_" + versionId + ".tmp";
                String storageState = Environment.getExternalStorageState();

                if (storageState.equals(Environment.MEDIA_MOUNTED)) {
                    String storePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/fmc/" + PreferenceManager.getDefaultSharedPreferences(mContext).getString("APP_NAME", "fmsdk");
                    savePath = storePath + "/apk";
                    File file = new File(savePath);
                    if (!file.exists()) {
                        file.mkdirs();
                    }

                    apkFilePath = savePath + "/" + apkName;
                    tmpFilePath = savePath + "/" + tmpApk;
                }

                // The paths are set only when storage is mounted; otherwise apkFilePath keeps its
                // initial value and the user gets the no-storage toast.
                if (apkFilePath == null || apkFilePath == "") {

                    mHandler.sendEmptyMessage(DOWN_NOSDCARD);
                    return;
                }

                File ApkFile = new File(apkFilePath);
                // For an existing APK: if the stored time is empty, the method returns with no
                // prompt and no download. If the stored time is earlier than versionId, the saved
                // file is offered for install. Otherwise it is deleted and downloaded again.
                if (ApkFile.exists()) {
                    if (TextUtils.isEmpty(version)) {

                        return;
                    }

                    if (DateUtil.dateToStamp(version) < DateUtil.dateToStamp(versionId)) {
                        mHandler.sendEmptyMessage(DOWN_OVER);

                        return;
                    } else {
                        ApkFile.delete();
                    }
                }


                File tmpFile = new File(tmpFilePath);
                // Opening the stream creates or truncates the .tmp file, so a partial earlier
                // download is overwritten.
                FileOutputStream fos = new FileOutputStream(tmpFile);
                HttpURLConnection conn = (HttpURLConnection) new URL(apkUrl).openConnection();

                // The custom trust from HttpsManager applies only to https URLs, and only when
                // meta-data APP_NAME is "baq" or IS_HTTPS_TEST is "fmc_true".
                if (apkUrl.startsWith("https")) {
                    String appName = (String) Utility.getMetaData(mContext, "APP_NAME");
                    String isHttps = (String) Utility.getMetaData(mContext, "IS_HTTPS_TEST");

                    if ("baq".equals(appName) || isHttps.equals("fmc_true")) {
                        HttpsManager.setHttpsConnection(conn, mContext);
                    }
                }

                // "identity" asks the server not to compress, so the bytes written are the APK
                // exactly as served.
                conn.setRequestProperty("Accept-Encoding", "identity");
                conn.connect();
                conn.getContentLength();
                InputStream is = conn.getInputStream();
                int count = 0;
                byte buf[] = new byte[1024];

                do {
                    // read returns -1 at end of stream. Only then is the .tmp renamed to the final
                    // .apk, and the install prompt is sent only if that rename succeeds.
                    int numread = is.read(buf);
                    count += numread;
                    if (numread <= 0) {

                        if (tmpFile.renameTo(ApkFile)) {

                            mHandler.sendEmptyMessage(DOWN_OVER);
                        }
                        break;
                    }
                    fos.write(buf, 0, numread);
                } while (true);

                fos.close();
                is.close();
            } catch (MalformedURLException e) {

            } catch (IOException e) {
                // Failures are only logged; the handler gets no message, so the user sees neither
                // a toast nor a prompt.
                XLog.i("APK下载失败" + e);

            }
        }
    };

    /**
     * 安装apk
     */
    private void installApk() {
        // When the activity is already finishing, no dialog is shown and nothing is installed.
        if (!mContext.isFinishing()) {
            GPSCustomDialog customDialog = new GPSCustomDialog(mContext, mContext.getString(R.string.update_message));
            customDialog.setCancelable(false);
            customDialog.show();
            customDialog.setClicklistener(new GPSCustomDialog.ClickListenerInterface() {
                @Override
                public void doConfirm() {
                    apkfile = new File(apkFilePath);
                    // If the file has vanished since the download, confirm does nothing further.
                    if (!apkfile.exists()) {

                        return;
                    }

                    Intent fileUriIntent = new Intent(Intent.ACTION_VIEW);
                    fileUriIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    //7.0更新安装申请
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        Intent contentUriIntent = new Intent();
                        contentUriIntent.setAction(Intent.ACTION_VIEW);
                        contentUriIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        contentUriIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        XLog.i("package:" + mContext.getApplication().getPackageName());
                        Uri contentUri = FileProvider.getUriForFile(mContext,
                                mContext.getApplication().getPackageName() + ".fileprovider"
                                , apkfile);

                        contentUriIntent.setDataAndType(contentUri, "application/vnd.android.package-archive");
                        mContext.startActivity(contentUriIntent);
                    } else {
                        fileUriIntent.setDataAndType(Uri.parse("file://"
                                + apkfile.toString()), "application/vnd.android.package-archive");
                        mContext.startActivity(fileUriIntent);
                    }
                    // The activity finishes once the installer has been started.
                    mContext.finish();
                }

                @Override
                public void doCancel() {
                    // The dialog cannot be cancelled, so declining the update closes every
                    // activity tracked by AppManager.
                    AppManager.getAppManager().finishAllActivity();
                }
            });
        }
    }
}
