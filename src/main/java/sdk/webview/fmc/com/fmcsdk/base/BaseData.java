/*
 * Holds the status and message shared by server responses; the response beans here extend it and
 * add their own payload field.
 */
package sdk.webview.fmc.com.fmcsdk.base;

/**
 * 服务器返回数据的公共部分：状态码和提示信息
 */
public class BaseData {
    private String status;
    private String message;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
