/*
 * Takes the login identity, token, device and app fields, result and exception in one constructor
 * call. There are no getters or setters, so the values are fixed after construction and only
 * toString exposes them.
 */
package sdk.webview.fmc.com.fmcsdk.bean;

/**
 * 每天首次登录统计的参数
 */
public class DailyLoginTime {
    private String loginId;
    private String authType;
    private String token;
    private String clientType;
    private String imei;
    private String brand;
    private String os;
    private String osVersion;
    private String version;
    private String result;
    private String exception;

    public DailyLoginTime(String loginId, String authType, String token, String clientType, String imei, String brand, String os, String osVersion, String version, String result, String exception) {
        this.loginId = loginId;
        this.authType = authType;
        this.token = token;
        this.clientType = clientType;
        this.imei = imei;
        this.brand = brand;
        this.os = os;
        this.osVersion = osVersion;
        this.version = version;
        this.result = result;
        this.exception = exception;
    }

    @Override
    public String toString() {
        // Values are joined unquoted, so a null field prints as the text null and an empty one as
        // nothing after the equals sign.
        return "DailyLoginTime{" + "loginId=" + loginId + ", authType=" + authType + ", token=" + token + ", clientType=" + clientType + ", imei=" + imei + ", brand=" + brand + ", os=" + os + ", osVersion=" + osVersion + ", version=" + version + ", result=" + result + ", exception=" + exception + "}";
    }
}
