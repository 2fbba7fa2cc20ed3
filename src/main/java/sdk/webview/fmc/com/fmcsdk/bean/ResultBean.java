/*
 * Same shape as IconBean, a string record on top of the common fields, but without a toString
 * override.
 */
package sdk.webview.fmc.com.fmcsdk.bean;

import sdk.webview.fmc.com.fmcsdk.base.BaseData;

/**
 * 返回内容为字符串的结果
 */
public class ResultBean extends BaseData {
    private String record;

    public String getRecord() {
        return record;
    }

    public void setRecord(String record) {
        this.record = record;
    }
}
