/*
 * View callbacks a login flow reports to: success, or connection error.
 */
package sdk.webview.fmc.com.fmcsdk.interfaces;

import sdk.webview.fmc.com.fmcsdk.base.BaseView;

public interface LoginView extends BaseView {
    void loginSuccess();
    void connentError();
}
