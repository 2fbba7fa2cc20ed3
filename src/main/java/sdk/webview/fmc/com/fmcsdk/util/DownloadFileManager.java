/*
 * Asks the user before downloading a file offered by an H5 page, then saves it in the H5 file
 * subfolder of the app folder. showDownloadDialog builds a confirm dialog whose message includes a
 * readable size, and only its positive button calls download. download streams the response body
 * through FileUtil.writeStream on an io thread and reports success or failure with a toast on the
 * main thread. The file is saved under fileName as given, so a download with the same name
 * replaces the earlier file.
 */
package sdk.webview.fmc.com.fmcsdk.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.widget.Toast;

import java.io.IOException;

import okhttp3.ResponseBody;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import sdk.webview.fmc.com.fmcsdk.R;
import sdk.webview.fmc.com.fmcsdk.base.UserApi;
import sdk.webview.fmc.com.fmcsdk.util.retrofit2.observer.ApiFactory;

/**
 * H5页面的文件下载：询问后下载到应用文件夹的H5file下
 */
public class DownloadFileManager {

    public void showDownloadDialog(final Context context, final String fileName, final String url, String downloadByte) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.util_download_title)
                .setMessage(context.getString(R.string.util_download_message, fileName, readableSize(context, downloadByte)))
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Only the application context is passed on, so the download and its
                        // toasts do not refer to the Activity that showed the dialog.
                        download(context.getApplicationContext(), fileName, url);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * downloadByte is a byte count as text and is formatted by Formatter.formatFileSize. An empty
     * value gives "", and a non-numeric one is shown unchanged.
     */
    private static String readableSize(Context context, String downloadByte) {
        if (TextUtils.isEmpty(downloadByte)) {
            return "";
        }
        try {
            return Formatter.formatFileSize(context, Long.parseLong(downloadByte.trim()));
        } catch (NumberFormatException e) {
            return downloadByte;
        }
    }

    private void download(final Context context, final String fileName, String url) {
        // getAppFolder creates the folder when it is missing, so writeStream can open its
        // temporary file there.
        final String path = FileUtil.getAppFolder(context, Constant.H5FILEPATH) + "/" + fileName;
        ApiFactory.getFactory().create(UserApi.class).downFile(url)
                .subscribeOn(Schedulers.io())
                .map(new Func1<ResponseBody, String>() {
                    @Override
                    public String call(ResponseBody body) {
                        try {
                            // This runs on the io scheduler. A write failure is wrapped as a
                            // RuntimeException so RxJava routes it to onError.
                            FileUtil.writeStream(body.byteStream(), path);
                        } catch (IOException e) {
                            throw new RuntimeException(e);
                        } finally {
                            // The body is closed whether or not the write succeeds; writeStream
                            // also closes the stream it is given.
                            body.close();
                        }
                        return path;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Network errors from downFile and wrapped write errors both end here.
                        XLog.i("downloadFile " + fileName + " error:" + e, context);
                        Toast.makeText(context, context.getString(R.string.util_download_failure, fileName), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(String savedPath) {
                        Toast.makeText(context, context.getString(R.string.util_download_success, savedPath), Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
