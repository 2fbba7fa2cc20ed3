package sdk.webview.fmc.com.fmcsdk.interfaces;

import sdk.webview.fmc.com.fmcsdk.base.BaseView;

/**
 * 启动页面
 */
public interface FristView extends BaseView {
}
