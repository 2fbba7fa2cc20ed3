/*
 * View callbacks for language setting: chosen position and language, or an error.
 */
package sdk.webview.fmc.com.fmcsdk.interfaces;

import sdk.webview.fmc.com.fmcsdk.base.BaseView;

public interface SettingView extends BaseView {
    void setLangListSuccess(int position, String lang);
    void setLangListError();
}
