/*
 * Uploads one named log file from external storage to the server and tells the bound UploadLogView
 * when it has gone through. The path is built from a shared-preference app name, the file is sent
 * whole as a multipart body, and the request is tied to the view's lifecycle through the
 * transformer.
 */
package sdk.webview.fmc.com.fmcsdk.presenter;

import android.os.Environment;
import android.preference.PreferenceManager;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import sdk.webview.fmc.com.fmcsdk.base.BaseData;
import sdk.webview.fmc.com.fmcsdk.base.BasePresenter;
import sdk.webview.fmc.com.fmcsdk.base.UserApi;
import sdk.webview.fmc.com.fmcsdk.interfaces.UploadLogView;
import sdk.webview.fmc.com.fmcsdk.util.Constant;
import sdk.webview.fmc.com.fmcsdk.util.UserHelper;
import sdk.webview.fmc.com.fmcsdk.util.retrofit2.observer.ResponseTransformer;
import sdk.webview.fmc.com.fmcsdk.util.retrofit2.subscriber.ResponseSubscriber;

public class UploadLogPresenter extends BasePresenter<UploadLogView> {
    public void uploadLog(String logName, final int postion) {
        // With no APP_NAME stored, a log called app.log resolves to the external storage root
        // followed by /fmc/fmsdk/log/app.log.
        String path= Environment.getExternalStorageDirectory().getAbsolutePath()+"/fmc/"+PreferenceManager.getDefaultSharedPreferences(view.getViewContext()).getString(Constant.APP_NAME,"fmsdk");
        final File logFile = new File(path+"/log/"+logName);
        // The body is created from the File itself rather than read here, so the file contents are
        // only read when OkHttp writes the request.
        RequestBody logBody = RequestBody.create(MediaType.parse("multipart/form-data;charset=utf-8"), logFile);
        ResponseTransformer<BaseData> transformer = new ResponseTransformer<>(bindToLifeCycle());
        getApi(UserApi.class).uploadLog(getDefaultAddress()
                + "/uc/mobile//uploadLogs", "XMLHttpRequest", UserHelper.getToken(),  logBody).compose(transformer)
                .subscribe(new ResponseSubscriber<BaseData>(view) {
                    @Override
                    public void success(BaseData baseData) {
                        // Returns the same File object and position that were given to uploadLog.
                        view.uploadLogSuccess(logFile, postion);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);

                    }

                    @Override
                    public void onRequestAgain() {
                    }
                });
    }
}
