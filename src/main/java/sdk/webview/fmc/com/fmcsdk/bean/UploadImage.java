/*
 * The record list uses PhotoUploadBean's element type, so a parsed list can be passed straight to
 * PhotoUploadBean.setRecord.
 */
package sdk.webview.fmc.com.fmcsdk.bean;

import java.util.List;
import sdk.webview.fmc.com.fmcsdk.base.BaseData;

/**
 * 图片上传到客户端（临时区）的结果，每个文件与交给页面的PhotoUploadBean.RecordBean同形
 */
public class UploadImage extends BaseData {
    private List<PhotoUploadBean.RecordBean> record;

    public List<PhotoUploadBean.RecordBean> getRecord() {
        return record;
    }

    public void setRecord(List<PhotoUploadBean.RecordBean> record) {
        this.record = record;
    }
}
