/*
 * Its record is an untyped Object, so callers must check its runtime type before use.
 */
package sdk.webview.fmc.com.fmcsdk.bean;

import sdk.webview.fmc.com.fmcsdk.base.BaseData;

/**
 * 授权信息
 */
public class Auth extends BaseData {
    private Object record;

    public Object getRecord() {
        return record;
    }

    public void setRecord(Object record) {
        this.record = record;
    }
}
