/*
 * Five string fields for a page: type, message, url, localUrl and id. It shares id and url with
 * UploadVideoBean.RecordBean and adds type, msg and localUrl, all null until set.
 */
package sdk.webview.fmc.com.fmcsdk.bean;

/**
 * 交给页面的视频上传结果
 */
public class UploadVideDataBean {
    private String type;
    private String msg;
    private String url;
    private String localUrl;
    private String id;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLocalUrl() {
        return localUrl;
    }

    public void setLocalUrl(String localUrl) {
        this.localUrl = localUrl;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
