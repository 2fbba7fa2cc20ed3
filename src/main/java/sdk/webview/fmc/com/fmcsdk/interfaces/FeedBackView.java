package sdk.webview.fmc.com.fmcsdk.interfaces;

import sdk.webview.fmc.com.fmcsdk.base.BaseView;

/**
 * 意见反馈页面
 */
public interface FeedBackView extends BaseView {
    void submitSuccess();
}
