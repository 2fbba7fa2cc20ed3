/*
 * Result handed to a page after an image upload: int type and code, a message, and a list of
 * RecordBean entries with each file's id, type, suffix, thumbnail URL and URL. The ints default to
 * 0 when never set, which reads the same as an explicit 0.
 */
package sdk.webview.fmc.com.fmcsdk.bean;

import java.util.List;

/**
 * 交给页面的图片上传结果
 */
public class PhotoUploadBean {
    private int type;
    private int code;
    private String msg;
    private List<RecordBean> record;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public List<RecordBean> getRecord() {
        return record;
    }

    public void setRecord(List<RecordBean> record) {
        this.record = record;
    }

    /**
     * UploadImage uses this same class for its server records. Adding or renaming a field here
     * changes both what is read from the server and what the page receives.
     */
    public static class RecordBean {
        private String id;
        private String type;
        private String suffix;
        private String thumburl;
        private String url;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getSuffix() {
            return suffix;
        }

        public void setSuffix(String suffix) {
            this.suffix = suffix;
        }

        public String getThumburl() {
            return thumburl;
        }

        public void setThumburl(String thumburl) {
            this.thumburl = thumburl;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
