/*
 * Uploads offline images and videos saved in the local database whenever the device reports a
 * connection. A connectivity receiver, registered on start, reads the WIFI_UP preference to decide
 * whether any network or only Wi-Fi may carry uploads, then walks the h5_image and h5_videos
 * tables. Each record goes through two requests: the file upload returns an id, and a commit call
 * ties that id to the record's owner fields, after which the local image or database row is
 * deleted. The uploading set, changed only on the main thread, keeps a record from being sent
 * twice while its requests are in flight.
 */
package sdk.webview.fmc.com.fmcsdk.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import sdk.webview.fmc.com.fmcsdk.base.BaseData;
import sdk.webview.fmc.com.fmcsdk.base.UserApi;
import sdk.webview.fmc.com.fmcsdk.bean.UploadImage;
import sdk.webview.fmc.com.fmcsdk.bean.UploadVideoBean;
import sdk.webview.fmc.com.fmcsdk.db.DBManager;
import sdk.webview.fmc.com.fmcsdk.db.Record;
import sdk.webview.fmc.com.fmcsdk.util.ImageUtils;
import sdk.webview.fmc.com.fmcsdk.util.UserHelper;
import sdk.webview.fmc.com.fmcsdk.util.Utility;
import sdk.webview.fmc.com.fmcsdk.util.XLog;
import sdk.webview.fmc.com.fmcsdk.util.retrofit2.observer.ApiFactory;

import static sdk.webview.fmc.com.fmcsdk.util.Constant.BASE_ADDRESS_URL;
import static sdk.webview.fmc.com.fmcsdk.util.Constant.WIFI_UP;

public class UploadImageService extends Service {

    /**
     * Holds WIFI_UP and the server base address for the receiver and upload calls; assigned in
     * onStart before the receiver is registered, so it is set by the time a broadcast arrives.
     */
    private SharedPreferences defaultSharedPreferences;

    @Override
    public void onCreate() {
        super.onCreate();
        XLog.i("UploadImageService onCreate");
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        XLog.i("UploadImageService onStart");
        defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Uploads start only from this receiver, registered once however often the service is
        // started; onDestroy unregisters it.
        if (!receiverRegistered) {
            registerReceiver(mConnectivityChanged, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            receiverRegistered = true;
        }
    }

    /**
     * Becomes true after the first onStart, so later starts of the same instance add no second
     * registration.
     */
    private boolean receiverRegistered = false;

    /**
     * Tables and ids of the records whose upload is under way; a broadcast meanwhile skips them.
     */
    private final Set<String> uploading = new HashSet<>();

    /**
     * Concatenates table name and id, so table h5_image with id 12 gives h5_image12 and image and
     * video rows with equal ids get different keys.
     */
    private static String key(Record record) {
        return record.getTable() + record.getString("id");
    }

    /**
     * Row count of the image table from the last query that found any rows; it is not reset when
     * the table becomes empty.
     */
    private int imageListSize = 0;

    /**
     * Static, so the type of the last connected network is shared by every instance; -1 means the
     * last broadcast reported no connection.
     */
    private static int lastType = -1;
    private BroadcastReceiver mConnectivityChanged = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any exception from the broadcast is logged, so the receiver never crashes the
            // service.
            try {
                NetworkInfo currentNetworkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                boolean isConnected = currentNetworkInfo != null && currentNetworkInfo.isConnected();
                int netType = currentNetworkInfo.getType();
                if (isConnected) {//手机当前有网络
                    // With WIFI_UP false any connection uploads; with it true only Wi-Fi uploads,
                    // and a mobile connection queries both tables without sending.
                    boolean wifi_up = defaultSharedPreferences.getBoolean(WIFI_UP, false);
                    if (!wifi_up) {
                        queryImageDB(true);
                        queryVideoDB(true);
                    } else {
                        if (currentNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                            queryImageDB(true);
                            queryVideoDB(true);
                        } else {
                            queryImageDB(false);
                            queryVideoDB(false);
                        }
                    }
                    if (lastType != netType) {
                        lastType = netType;
                    }
                } else {
                    lastType = -1;
                }
            } catch (Exception e) {
                XLog.i("UploadImageService onReceive:" + e, UploadImageService.this);
            }
        }
    };

    /**
     * 查询离线图片记录，允许时逐条上传
     */
    private void queryImageDB(boolean mayUpload) {
        // Every record is sent independently, unless its upload is under way; a failed send only
        // logs, and the row stays in the table for the next connectivity change.
        List<Record> records = DBManager.getDBManager(this).getRecords("h5_image", null);
        // An empty table leaves imageListSize untouched and sends nothing.
        if (records.size() > 0) {
            imageListSize = records.size();
            if (mayUpload) {
                for (Record record : records) {
                    this.uploadImage(record);
                }
            }
        }
    }

    /**
     * 查询离线视频记录，允许时逐条上传
     */
    private void queryVideoDB(boolean mayUpload) {
        List<Record> records = DBManager.getDBManager(this).getRecords("h5_videos", null);
        if (records.size() > 0) {
            // Unlike the image query, nothing is counted here, so with mayUpload false this query
            // has no effect.
            if (mayUpload) {

                for (Record record : records) {
                    this.uploadVideo(record);

                }
            }
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients can start this service but cannot bind to it.
        return null;
    }

    private void uploadImage(final Record record) {
        // ImageUtils turns the stored imageUrl into a local file path; only a file present on disk
        // is sent.
        final File file = new File(ImageUtils.getH5ImagePath(record.getString("imageUrl"),this));
        // The existence check runs first, so a missing file never enters the uploading set; add
        // returns false for a key already in flight, which skips the record.
        if (file.exists() && uploading.add(key(record))) {
            RequestBody fileBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
            // The request runs on the io scheduler and its callbacks on the main thread, the same
            // thread on which the receiver changes the uploading set.
            ApiFactory.getFactory().create(UserApi.class).uploadImgForClient(defaultSharedPreferences.getString(BASE_ADDRESS_URL, "")+"/file/upload/uploadArray", "XMLHttpRequest", UserHelper.getToken(), fileBody)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<UploadImage>() {
                        @Override
                        public void onCompleted() {
                            XLog.i("uploadImage result：" + "onCompleted", UploadImageService.this);
                        }

                        @Override
                        public void onError(Throwable e) {
                            XLog.i("uploadImage result：" + "onError:" + e, UploadImageService.this);
                            // Frees the key so the next connectivity change can retry this record.
                            uploading.remove(key(record));
                        }

                        @Override
                        public void onNext(UploadImage result) {
                            // Only the id of the first returned record is committed; type 0 marks
                            // the record as an image.
                            uploadFilesService(record, result.getRecord().get(0).getId(), 0);
                        }
                    });
        }
    }

    /**
     * Second step shared by images and videos: commits the uploaded file id against the record's
     * ownerId, ownerObject and ownerType, then removes the local copy on success, with type
     * choosing how.
     */
    private void uploadFilesService(final Record record, String fileId, final int type) {
        ApiFactory.getFactory().create(UserApi.class).uploadImgForServer(defaultSharedPreferences.getString(BASE_ADDRESS_URL, "") +"/file/upload/commitToStore", "XMLHttpRequest", UserHelper.getToken(), UserHelper.getToken(), record.getString("ownerId"), record.getString("ownerObject"), record.getString("ownerType"), fileId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseData>() {
                    @Override
                    public void onCompleted() {
                        // The key is released here on success and in onError on failure, ending
                        // the record's in-flight period.
                        uploading.remove(key(record));
                    }

                    @Override
                    public void onError(Throwable e) {
                        XLog.i("uploadFilesService result：" + "onError:" + e, UploadImageService.this);
                        uploading.remove(key(record));
                    }

                    @Override
                    public void onNext(BaseData result) {
                        // Images go through Utility.deleteH5Image with the whole record, while
                        // videos only have their database row deleted.
                        if (type == 0) {
                            Utility.deleteH5Image(UploadImageService.this, record);
                        } else {
                            DBManager.getDBManager(UploadImageService.this).delete(record);
                        }
                    }
                });
    }

    /**
     * 上传视频
     */
    private void uploadVideo(final Record record) {
        // Videos use videoLocalUrl directly as the file path, without the path conversion applied
        // to images.
        final File file = new File(record.getString("videoLocalUrl"));
        if (file.exists() && uploading.add(key(record))) {
            RequestBody fileBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
            ApiFactory.getFactory().create(UserApi.class).uploadVideo(defaultSharedPreferences.getString(BASE_ADDRESS_URL, "")+"/file/upload/uploadVideoFile", "XMLHttpRequest", UserHelper.getToken(), fileBody)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<UploadVideoBean>() {
                        @Override
                        public void onCompleted() {
                            XLog.i("uploadImage result：" + "onCompleted", UploadImageService.this);
                        }

                        @Override
                        public void onError(Throwable e) {
                            XLog.i("uploadImage result：" + "onError:" + e, UploadImageService.this);
                            uploading.remove(key(record));
                        }

                        @Override
                        public void onNext(UploadVideoBean result) {
                            // The numeric id becomes a String by concatenation; type 1 selects row
                            // deletion after the commit.
                            uploadFilesService(record, result.getRecord().getId() + "", 1);

                        }
                    });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver that onStart registered.
        unregisterReceiver(mConnectivityChanged);
    }
}
