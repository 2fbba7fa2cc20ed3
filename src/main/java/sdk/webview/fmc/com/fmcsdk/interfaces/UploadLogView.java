package sdk.webview.fmc.com.fmcsdk.interfaces;

import java.io.File;

import sdk.webview.fmc.com.fmcsdk.base.BaseView;

/**
 * 日志上传页面
 */
public interface UploadLogView extends BaseView {
    void uploadLogSuccess(File file, int position);
}
