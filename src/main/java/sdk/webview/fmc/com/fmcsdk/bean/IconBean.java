/*
 * Adds a single string record to the common fields; toString prints only that record, not the
 * inherited status or message.
 */
package sdk.webview.fmc.com.fmcsdk.bean;

import sdk.webview.fmc.com.fmcsdk.base.BaseData;

/**
 * 返回内容为字符串的结果（头像地址、密码等级）
 */
public class IconBean extends BaseData {
    private String record;

    public String getRecord() {
        return record;
    }

    public void setRecord(String record) {
        this.record = record;
    }

    @Override
    public String toString() {
        return "IconBean{" + "record=" + record + "}";
    }
}
