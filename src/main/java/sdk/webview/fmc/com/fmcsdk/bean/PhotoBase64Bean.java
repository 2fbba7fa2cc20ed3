/*
 * Result handed back to a page: string code, message and type, plus a list of DataBean entries
 * each holding content, size and id. Every field here, size included, is a String, whereas
 * PhotoUploadBean keeps its type and code as ints.
 */
package sdk.webview.fmc.com.fmcsdk.bean;

import java.util.List;

/**
 * 交给页面的 base64 图片结果
 */
public class PhotoBase64Bean {
    private String code;
    private String msg;
    private String type;
    private List<DataBean> data;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * One entry per image. size is text, so a caller needing a number must parse it.
     */
    public static class DataBean {
        private String content;
        private String size;
        private String id;

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getSize() {
            return size;
        }

        public void setSize(String size) {
            this.size = size;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }
    }
}
