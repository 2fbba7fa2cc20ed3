package sdk.webview.fmc.com.fmcsdk.h5;

import sdk.webview.fmc.com.fmcsdk.base.BaseView;
import sdk.webview.fmc.com.fmcsdk.bean.UploadImage;

public interface H5View extends BaseView {
    /**
     * 上传图片成功回调
     * @param baseData
     * @param url
     */
    void uploadImgForClientSuccess(UploadImage baseData,String url);

    /**
     * 上传视频成功回调
     * @param url
     * @param localUrl
     * @param id
     */
    void uploadVideoSuccess(String url, String localUrl, String id);

    /**
     * 上传图片失败回调
     * @param code
     */
    void uploadImgForClientOnError(int code);

    /**
     * 上传视频失败回调
     * @param localUrl
     */
    void uploadVideoError(String localUrl);

    /**
     * 获取token
     * @param token
     */
    void getAccessTokenSuccess(String token);

    void getAccessTokenOnError();
}
