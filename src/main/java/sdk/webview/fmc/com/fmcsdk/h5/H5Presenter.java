/*
 * Sends images, videos, a version check and a login record from the H5 screen to the server, and
 * turns upload results into beans for the page. Each request is built with getApi(UserApi.class),
 * a URL under getDefaultAddress(), the "XMLHttpRequest" marker and UserHelper's token, then
 * composed with a ResponseTransformer bound to the lifecycle. Its ResponseSubscriber reports back
 * through the inherited view. For uploads and the version check, onRequestAgain reruns the same
 * method with the same arguments, while the login record has no retry. checkAppVersion feeds
 * compareServison, which starts an APK download when the server version is newer.
 */
package sdk.webview.fmc.com.fmcsdk.h5;

import android.app.Activity;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import sdk.webview.fmc.com.fmcsdk.R;
import sdk.webview.fmc.com.fmcsdk.base.BaseData;
import sdk.webview.fmc.com.fmcsdk.base.BasePresenter;
import sdk.webview.fmc.com.fmcsdk.base.UserApi;
import sdk.webview.fmc.com.fmcsdk.bean.DailyLoginTime;
import sdk.webview.fmc.com.fmcsdk.bean.NewVervion;
import sdk.webview.fmc.com.fmcsdk.bean.PhotoBase64Bean;
import sdk.webview.fmc.com.fmcsdk.bean.PhotoUploadBean;
import sdk.webview.fmc.com.fmcsdk.bean.UploadImage;
import sdk.webview.fmc.com.fmcsdk.bean.UploadVideDataBean;
import sdk.webview.fmc.com.fmcsdk.bean.UploadVideoBean;
import sdk.webview.fmc.com.fmcsdk.util.DateUtil;
import sdk.webview.fmc.com.fmcsdk.util.UpdateApkManager;
import sdk.webview.fmc.com.fmcsdk.util.UserHelper;
import sdk.webview.fmc.com.fmcsdk.util.Utility;
import sdk.webview.fmc.com.fmcsdk.util.XLog;
import sdk.webview.fmc.com.fmcsdk.util.retrofit2.observer.ResponseTransformer;
import sdk.webview.fmc.com.fmcsdk.util.retrofit2.subscriber.ResponseSubscriber;

public class H5Presenter extends BasePresenter<H5View> {

    /**
     * Set by dailyLoginTime before each login request and empty until then.
     */
    private String imei = "";

    public void uploadImgForClient(String imagePath){
        File file = new File(imagePath);
        // A missing file sends nothing and calls neither view callback.
        if(file.exists()){
            RequestBody body = RequestBody.create(MediaType.parse("multipart/form-data"), file);
            getApi(UserApi.class).uploadImgForClient(getDefaultAddress()+"/file/upload/uploadArray","XMLHttpRequest", UserHelper.getToken(),body)
                    .compose(new ResponseTransformer<UploadImage>(bindToLifeCycle()))
                    .subscribe(new ResponseSubscriber<UploadImage>(view) {
                        @Override
                        public void success(UploadImage baseData) {
                            // Expects at least one record in the response; only the first record's
                            // thumbnail URL is handed over.
                            view.uploadImgForClientSuccess(baseData, baseData.getRecord().get(0).getThumburl());
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            // The view gets code 0 for every failure, after the base subscriber
                            // has handled the error.
                            view.uploadImgForClientOnError(0);
                        }

                        @Override
                        public void onRequestAgain() {
                            // Reruns the whole upload, file check included, with the same path.
                            uploadImgForClient(imagePath);
                        }
                    });
        }
    }

    public PhotoUploadBean getUploadImageSuccessList(UploadImage baseData) {
        // Wraps only the first uploaded record into a type 2, code 1 bean with the photo-taken
        // message; further records in baseData are ignored.
        PhotoUploadBean uploadBean = new PhotoUploadBean();
        uploadBean.setType(2);
        uploadBean.setCode(1);
        uploadBean.setMsg("拍照成功");
        ArrayList<PhotoUploadBean.RecordBean> recordList = new ArrayList<>();
        PhotoUploadBean.RecordBean recordBean = new PhotoUploadBean.RecordBean();
        recordBean.setType(baseData.getRecord().get(0).getType());
        recordBean.setId(baseData.getRecord().get(0).getId());
        recordBean.setSuffix(baseData.getRecord().get(0).getSuffix());
        recordBean.setThumburl(baseData.getRecord().get(0).getThumburl());
        recordBean.setUrl(baseData.getRecord().get(0).getUrl());
        recordList.add(recordBean);
        uploadBean.setRecord(recordList);
        return uploadBean;
    }

    public UploadVideDataBean getUploadVideoSuccessList(String desc, String url, String localUrl, String id) {
        UploadVideDataBean videoDataBean = new UploadVideDataBean();
        videoDataBean.setUrl(url);
        videoDataBean.setMsg(desc);
        // Videos use type "3", while getBase64SuccessList uses "1" and getUploadImageSuccessList
        // uses 2.
        videoDataBean.setType("3");
        videoDataBean.setLocalUrl(localUrl);
        videoDataBean.setId(id);
        return videoDataBean;
    }


    public PhotoBase64Bean getBase64SuccessList(Bundle bundle,String takePhotoType){
        // Missing keys follow Bundle's defaults: result becomes null and the numeric values become
        // 0.
        String result = bundle.getString("result");
        long fileSize = bundle.getLong("fileSize");
        long timeStamp = bundle.getLong("timeStamp");
        int code = bundle.getInt("code");
        PhotoBase64Bean base64Bean = new PhotoBase64Bean();
        base64Bean.setCode(String.valueOf(code));
        // takePhotoType must not be null; "1" selects the photo-taken message, and any other value
        // selects the offline-upload message.
        if(takePhotoType.equals("1")){
            base64Bean.setMsg("拍照成功");
        }else{
            base64Bean.setMsg("图片离线上传中");
        }
        base64Bean.setType("1");
        ArrayList<PhotoBase64Bean.DataBean> dataList = new ArrayList<>();
        PhotoBase64Bean.DataBean dataBean = new PhotoBase64Bean.DataBean();
        dataBean.setContent(result);
        dataBean.setSize(String.valueOf(fileSize));
        // The capture time stamp doubles as the item id, e.g. timeStamp 42 becomes id "42".
        dataBean.setId(String.valueOf(timeStamp));
        dataList.add(dataBean);
        base64Bean.setData(dataList);
        return base64Bean;

    }

    /**
     * 获取最新版本号接口
     */
    public void checkAppVersion(final Activity activity){
        getApi(UserApi.class).checkNewVersion(getDefaultAddress() + "/uc/mobile/getNewVersion", "XMLHttpRequest", UserHelper.getToken(), "android")
                .compose(new ResponseTransformer<NewVervion>(bindToLifeCycle()))
                .subscribe(new ResponseSubscriber<NewVervion>(view) {
                    @Override
                    public void success(NewVervion baseData) {
                       // Only success and retry are handled; errors fall through to
                       // ResponseSubscriber's default handling.
                       compareServison(baseData,activity);
                    }
                    @Override
                    public void onRequestAgain() {
                        checkAppVersion(activity);
                    }
                });
    }

    /**
     * 比较版本号
     */
    private void compareServison(NewVervion baseData,Activity activity) {
        XLog.i(baseData.getRecord().getApkurl());
        //本地保存的版本时间，为空时不检查更新
        String localVersion = PreferenceManager.getDefaultSharedPreferences(view.getViewContext()).getString("FMC_VERSION_TIME","");
        if(!TextUtils.isEmpty(localVersion)){
            //对比版本号
            long longLocalVersion = DateUtil.dateToStamp(localVersion);
            long longNetVersion = DateUtil.dateToStamp(baseData.getRecord().getVersionId());
            // Both versions are compared as numbers after DateUtil.dateToStamp, and a download
            // starts only when the server's is strictly greater.
            if(longLocalVersion<longNetVersion){
                //版本过低
                String apkUrl = baseData.getRecord().getApkurl();
                UpdateApkManager manager = new UpdateApkManager();
                // Relative paths get the server address prepended, e.g. "/apk/app.apk" becomes
                // getDefaultAddress() + "/apk/app.apk"; anything starting with "http", https
                // included, is kept as it is.
                if(!apkUrl.startsWith("http")){
                    apkUrl = getDefaultAddress() + apkUrl;
                }
                manager.downloadApk(activity, apkUrl,baseData.getRecord().getVersionId());
            }
        }
    }


    /**
     * H5录像
     */
    public void uploadVideo(final String localUrl) {
        File file = new File(localUrl);
        if (file.exists()) {
            //视频时长不小于11秒时提示，不上传
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            mmr.setDataSource(localUrl);
            // The duration comes back as milliseconds in a string, or null when it cannot be read.
            String duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            try {
                // The catch is there because release can declare IOException; a failed release
                // does not stop the upload.
                mmr.release();
            } catch (IOException e) {
            }
            // A video whose duration cannot be read is not refused as too long.
            int time = duration == null ? 0 : Integer.parseInt(duration);
            // 11000 ms is the limit: an 11.0 s clip is refused with a toast, while a 10.9 s clip
            // (10900) is uploaded.
            if (time >= 11000){
                Toast.makeText(view.getViewContext(),view.getViewContext().getResources().getString(R.string.video_long_time), Toast.LENGTH_SHORT).show();
            } else {
                RequestBody body = RequestBody.create(MediaType.parse("multipart/form-data"), file);
                getApi(UserApi.class).uploadVideo(getDefaultAddress() + "/file/upload/uploadVideoFile", "XMLHttpRequest", UserHelper.getToken(), body)
                        .compose(new ResponseTransformer<UploadVideoBean>(bindToLifeCycle()))
                        .subscribe(new ResponseSubscriber<UploadVideoBean>(view) {
                            @Override
                            public void success(UploadVideoBean baseData) {
                                // Passes back the server URL and id together with the local path
                                // the clip came from.
                                view.uploadVideoSuccess(baseData.getRecord().getUrl(),localUrl, baseData.getRecord().getId());
                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                // The local path tells the view which clip failed.
                                view.uploadVideoError(localUrl);
                            }

                            @Override
                            public void onRequestAgain() {
                                // A retry repeats the file and duration checks before uploading
                                // again.
                                uploadVideo(localUrl);
                            }
                        });
            }
        }
    }

    public void dailyLoginTime(){
        // Devices without a readable IMEI report "pad" instead.
        if(TextUtils.isEmpty(Utility.getIMEI(view.getViewContext()))){
            imei = "pad";
        }else{
            imei = Utility.getIMEI(view.getViewContext());
        }
        // This object is built only for the log line; the request below passes the values as
        // separate arguments.
        DailyLoginTime loginTime = new DailyLoginTime(UserHelper.getUserId(),
                "1",
                UserHelper.getToken(),
                "1",
                imei,
                android.os.Build.BRAND,
                "android",
                Build.VERSION.RELEASE,
                "1.0",
                "",
                "" );
        XLog.i(loginTime.toString());
        getApi(UserApi.class).dailyLoginTime(getDefaultAddress() + "/uc/user/addLoginHistory",UserHelper.getToken(),"XMLHttpRequest",
                UserHelper.getUserId(),
                "1",
                UserHelper.getToken(),
                "1",
                imei,
                android.os.Build.BRAND,
                "android",
                Build.VERSION.RELEASE,
                "1.0",
                "true", "")
                .compose(new ResponseTransformer<>(bindToLifeCycle()))
                .subscribe(new ResponseSubscriber<BaseData>() {
                    @Override
                    public void success(BaseData baseData) {
                        String currentDate = DateUtil.getCurrentDate();
                        XLog.i("当前时间："+currentDate);
                        // Keeps the date of the last successful report; nothing is stored when the
                        // request fails.
                        getSharedPrefs().edit().putString("login_time", DateUtil.getCurrentDate()).apply();
                    }

                    @Override
                    public void onRequestAgain() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }
}
