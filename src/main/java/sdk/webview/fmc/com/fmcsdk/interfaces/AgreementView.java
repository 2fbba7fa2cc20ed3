package sdk.webview.fmc.com.fmcsdk.interfaces;

import sdk.webview.fmc.com.fmcsdk.base.BaseView;

/**
 * 隐私协议页面
 */
public interface AgreementView extends BaseView {
    void agreementContent(String content);
}
