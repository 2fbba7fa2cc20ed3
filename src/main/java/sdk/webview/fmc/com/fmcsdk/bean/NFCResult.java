/*
 * Holds the read code and a flag. The code stays null until set, and the flag is a primitive
 * boolean that defaults to false and is never null.
 */
package sdk.webview.fmc.com.fmcsdk.bean;

/**
 * NFC 或扫码读到的内容
 */
public class NFCResult {
    private String code;
    private boolean scanToOpenNfc;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public boolean isScanToOpenNfc() {
        return scanToOpenNfc;
    }

    public void setScanToOpenNfc(boolean scanToOpenNfc) {
        this.scanToOpenNfc = scanToOpenNfc;
    }
}
