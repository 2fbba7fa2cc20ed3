/*
 * Mutable holder of six string client fields: client type, imei, brand, os, os version and app
 * version. They match the device fields DailyLoginTime also takes, which adds the login identity,
 * token, result and exception. Unlike that class, every field here has a getter and a setter and
 * starts null.
 */
package sdk.webview.fmc.com.fmcsdk.bean;

/**
 * 登录时提交的客户端信息
 */
public class LoginParamBean {
    private String clientType;
    private String imei;
    private String brand;
    private String os;
    private String osVersion;
    private String version;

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
}
