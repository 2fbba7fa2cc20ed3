/*
 * Exposes a fixed set of methods to JavaScript running in a WebView and forwards each call, with
 * its arguments unchanged, to the HtmlInterface given at construction. The annotated methods hold
 * no logic of their own: the handler does the actual work and decides how the callback arguments
 * are used. Calls from the page arrive on a WebView background thread rather than the UI thread,
 * so handler code that touches views must post to the main thread itself.
 */
package sdk.webview.fmc.com.fmcsdk.h5;

import android.content.Context;
import android.webkit.JavascriptInterface;

public class JsInterface {

    private final Context context;
    /**
     * Receives every bridged call and must be non-null, since each method dereferences it without
     * a check and a null would throw on the bridge thread.
     */
    private HtmlInterface htmlInterface;

    /**
     * Both arguments are stored as given with no validation, so the handler should be ready before
     * the page can call in.
     */
    public JsInterface(Context context, HtmlInterface htmlInterface) {
        this.context = context;
        this.htmlInterface = htmlInterface;
    }

    /**
     * JavaScript sees all five takePhoto overloads under one name, and the bridge picks the one
     * whose parameter count matches what the page passes. For example, a call with seven values
     * lands on the variant that adds offlineIsUploadImage. Numeric-looking values such as max
     * arrive as Strings, so the handler has to parse them.
     */
    @JavascriptInterface
    public void takePhoto(String type, String max, String ownerObject, String ownerType, String ownerId, String takePicCallback) {
        htmlInterface.takePhoto(type, max, ownerObject, ownerType, ownerId, takePicCallback);
    }

    /**
     * Forwards offlineIsUploadImage as a raw string, and any parsing is left to the handler.
     */
    @JavascriptInterface
    public void takePhoto(String type, String max, String ownerObject, String ownerType, String ownerId, String takePicCallback, String offlineIsUploadImage) {
        htmlInterface.takePhoto(type, max, ownerObject, ownerType, ownerId, takePicCallback, offlineIsUploadImage);
    }

    @JavascriptInterface
    public void takePhoto(String type, String max, String ownerObject, String ownerType, String ownerId, String takePicCallback, String offlineIsUploadImage, String takePhotoOkCallback) {
        htmlInterface.takePhoto(type, max, ownerObject, ownerType, ownerId, takePicCallback, offlineIsUploadImage, takePhotoOkCallback);
    }

    @JavascriptInterface
    public void takePhoto(String type, String max, String ownerObject, String ownerType, String ownerId, String takePicCallback, String offlineIsUploadImage, String takePhotoOkCallback, String openAlbum) {
        htmlInterface.takePhoto(type, max, ownerObject, ownerType, ownerId, takePicCallback, offlineIsUploadImage, takePhotoOkCallback, openAlbum);
    }

    /**
     * This form adds three video-related values to the nine-argument form. No overload takes ten
     * or eleven arguments, so a page passing that many matches no takePhoto method.
     */
    @JavascriptInterface
    public void takePhoto(String type, String max, String ownerObject, String ownerType, String ownerId, String takePicCallback, String offlineIsUploadImage, String takePhotoOkCallback, String openAlbum, String recordVideoCallback, String openRecordVideo, String openVideoAlbum) {
        htmlInterface.takePhoto(type, max, ownerObject, ownerType, ownerId, takePicCallback, offlineIsUploadImage, takePhotoOkCallback, openAlbum, recordVideoCallback, openRecordVideo, openVideoAlbum);
    }

    /**
     * scanCallback passes through untouched, and the handler decides how the scan result reaches
     * the page.
     */
    @JavascriptInterface
    public void openScan(String scanCallback) {
        htmlInterface.openScan(scanCallback);
    }

    /**
     * Navigation calls such as this one, gotoLogin and back carry no data, so the page cannot
     * choose a target and the handler decides it.
     */
    @JavascriptInterface
    public void gotoIndex() {
        htmlInterface.gotoIndex();
    }

    @JavascriptInterface
    public void gotoLogin() {
        htmlInterface.gotoLogin();
    }

    @JavascriptInterface
    public void getAccessToken(String getAccessTokenCallback) {
        htmlInterface.getAccessToken(getAccessTokenCallback);
    }

    @JavascriptInterface
    public void callPhone(String phone) {
        htmlInterface.callPhone(phone);
    }

    @JavascriptInterface
    public void back() {
        htmlInterface.back();
    }

    /**
     * downloadByte arrives as a String like every other argument here, and its format is whatever
     * the handler expects.
     */
    @JavascriptInterface
    public void downloadFile(String downloadName, String downloadUrl, String downloadByte) {
        htmlInterface.downloadFile(downloadName, downloadUrl, downloadByte);
    }

    @JavascriptInterface
    public void delPhoto(String id) {
        htmlInterface.delPhoto(id);
    }

    /**
     * The argument order here is ownerObject, ownerId, ownerType, unlike takePhoto's ownerObject,
     * ownerType, ownerId. Each is forwarded in its own order, so a page must follow each signature
     * separately.
     */
    @JavascriptInterface
    public void getBasePicture(String ownerObject, String ownerId, String ownerType, String base64) {
        htmlInterface.getBasePicture(ownerObject, ownerId, ownerType, base64);
    }

    @JavascriptInterface
    public void uploadedOfflineData(String judge) {
        htmlInterface.uploadedOfflineData(judge);
    }

    /**
     * Any level string is accepted, because nothing here checks it against a known set.
     */
    @JavascriptInterface
    public void saveH5DebugLog(String level, String logs) {
        htmlInterface.saveH5DebugLog(level, logs);
    }

    /**
     * This pairs with getH5DataForLocal and deleteH5DataForLocal, which take the same dataName
     * parameter. The value is passed as a String with no size or null check here.
     */
    @JavascriptInterface
    public void saveH5DataToLocal(String dataName, String dataValue, String saveH5DataToLocalCallBack) {
        htmlInterface.saveH5DataToLocal(dataName, dataValue, saveH5DataToLocalCallBack);
    }

    @JavascriptInterface
    public void deleteH5DataForLocal(String dataName) {
        htmlInterface.deleteH5DataForLocal(dataName);
    }

    @JavascriptInterface
    public void getH5DataForLocal(String dataName, String uuid, String getH5DataForLocalCallback) {
        htmlInterface.getH5DataForLocal(dataName, uuid, getH5DataForLocalCallback);
    }

    @JavascriptInterface
    public void getNativeCurrentLanguage(String currentLanguageCallback) {
        htmlInterface.getNativeCurrentLanguage(currentLanguageCallback);
    }

    /**
     * The method returns void and takes no callback, so any result must reach the page by a route
     * the handler chooses rather than as a return value.
     */
    @JavascriptInterface
    public void getWorkStatus() {
        htmlInterface.getWorkStatus();
    }

    @JavascriptInterface
    public void reloadWebview() {
        htmlInterface.reloadWebview();
    }

    @JavascriptInterface
    public void openPresionInfoActivity() {
        htmlInterface.openPresionInfoActivity();
    }

    @JavascriptInterface
    public void getLongAndLat(String gpsCallback) {
        htmlInterface.getLongAndLat(gpsCallback);
    }

    @JavascriptInterface
    public void setNetworkMode(String networkMode) {
        htmlInterface.setNetworkMode(networkMode);
    }

    /**
     * result is forwarded verbatim, with no parsing or null check in the bridge.
     */
    @JavascriptInterface
    public void initCallback(String result) {
        htmlInterface.initCallback(result);
    }

    @JavascriptInterface
    public void openNfc(String scanCallback) {
        htmlInterface.openNfc(scanCallback);
    }

    /**
     * The six strings are forwarded in the same positional order the HtmlInterface signature
     * declares.
     */
    @JavascriptInterface
    public void openRtmpVideoActivity(String rtmpId,String rtmpName,String rtmpType,String rtmpAddress,String rtmpStatus,String rtmpUrl) {
        htmlInterface.openRtmpVideoActivity(rtmpId,rtmpName,rtmpType,rtmpAddress,rtmpStatus,rtmpUrl);
    }

    @JavascriptInterface
    public void openSmallVideo(String url) {
        htmlInterface.openSmallVideo(url);
    }

    @JavascriptInterface
    public void setAvatarAuth(String isShowAvatar) {
        //是否显示右上角头像
        htmlInterface.setAvatarAuth(isShowAvatar);
    }

    @JavascriptInterface
    public void getWifiStatus(String wifiCallback) {
        htmlInterface.getWifiStatus(wifiCallback);
    }

    /**
     * The host implements this contract to receive bridged calls. Each annotated method above has
     * a matching declaration here, so making a new call available to the page means declaring it
     * here and also adding an annotated forwarder, since only annotated methods are visible to
     * JavaScript.
     */
    public interface HtmlInterface {
        void takePhoto(String type, String max, String ownerObject, String ownerType, String ownerId, String takePicCallback);

        void takePhoto(String type, String max, String ownerObject, String ownerType, String ownerId, String takePicCallback, String offlineIsUploadImage);

        void openScan(String scanCallback);

        void gotoIndex();

        void gotoLogin();

        void getAccessToken(String getAccessTokenCallback);

        void callPhone(String phone);

        void back();

        void downloadFile(String downloadName, String downloadUrl, String downloadByte);

        void takePhoto(String type, String max, String ownerObject, String ownerType, String ownerId, String takePicCallback, String offlineIsUploadImage, String takePhotoOkCallback);

        void takePhoto(String type, String max, String ownerObject, String ownerType, String ownerId, String takePicCallback, String offlineIsUploadImage, String takePhotoOkCallback, String openAlbum);

        void takePhoto(String type, String max, String ownerObject, String ownerType, String ownerId, String takePicCallback, String offlineIsUploadImage, String takePhotoOkCallback, String openAlbum, String recordVideoCallback, String openRecordVideo, String openVideoAlbum);

        void delPhoto(String id);

        void getBasePicture(String ownerObject, String ownerId, String ownerType, String base64);   // 获取图片BASE64编码

        void uploadedOfflineData(String judge);   // 上传离线数据

        void saveH5DebugLog(String level, String logs);  // 保存H5调试日志

        void saveH5DataToLocal(String dataName, String dataValue, String saveH5DataToLocalCallBack);     // 保存h5数据到安卓本地

        void deleteH5DataForLocal(String dataName);  // 删除h5存储中的数据

        void getH5DataForLocal(String dataName, String uuid, String getH5DataForLocalCallback);  // 获取H5存储在安卓本地的数据

        void getNativeCurrentLanguage(String currentLanguageCallback);  // 获取安卓端存储的当前语言配置

        void getWorkStatus();  // 获取安卓端当前 工作状态

        void reloadWebview();

        void openPresionInfoActivity();  // 打开人员信息页面

        void getLongAndLat(String gpsCallback);

        void setNetworkMode(String networkMode);

        void initCallback(String result);

        void openNfc(String scanCallback);

        void openRtmpVideoActivity(String rtmpId,String rtmpName,String rtmpType,String rtmpAddress,String rtmpStatus,String rtmpUrl);

        void openSmallVideo(String url);

        void setAvatarAuth(String isShowAvatar);

        void getWifiStatus(String wifiCallback);
    }

}
