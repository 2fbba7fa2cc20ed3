/*
 * Carries nothing but one string, so events differ only by that value, which stays null until set.
 */
package sdk.webview.fmc.com.fmcsdk.bean;

/**
 * RxBus 事件：uploadImageType 为事件类型（如 LOGOUT_CLOSE_GPS）
 */
public class H5UploadImage {
    private String uploadImageType;

    public String getUploadImageType() {
        return uploadImageType;
    }

    public void setUploadImageType(String uploadImageType) {
        this.uploadImageType = uploadImageType;
    }
}
