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

    public DailyLoginTime() {
    }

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

    public String getLoginId() {
        return loginId;
    }

    public void setLoginId(String loginId) {
        this.loginId = loginId;
    }

    public String getAuthType() {
        return authType;
    }

    public void setAuthType(String authType) {
        this.authType = authType;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getClientType() {
        return clientType;
    }

    public void setClientType(String clientType) {
        this.clientType = clientType;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getOs() {
        return os;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getException() {
        return exception;
    }

    public void setException(String exception) {
        this.exception = exception;
    }

    @Override
    public String toString() {
        return "DailyLoginTime{" + "loginId=" + loginId + ", authType=" + authType + ", token=" + token + ", clientType=" + clientType + ", imei=" + imei + ", brand=" + brand + ", os=" + os + ", osVersion=" + osVersion + ", version=" + version + ", result=" + result + ", exception=" + exception + "}";
    }
}
