/*
 * Sends a language change for the current user to the server and reports the result to the bound
 * SettingView. The request carries the token and user id from UserHelper plus the chosen code. On
 * success the view gets back the same index and code; on failure the base subscriber handles the
 * error before the view is told.
 */
package sdk.webview.fmc.com.fmcsdk.presenter;

import sdk.webview.fmc.com.fmcsdk.base.BaseData;
import sdk.webview.fmc.com.fmcsdk.base.BasePresenter;
import sdk.webview.fmc.com.fmcsdk.base.UserApi;
import sdk.webview.fmc.com.fmcsdk.interfaces.SettingView;
import sdk.webview.fmc.com.fmcsdk.util.UserHelper;
import sdk.webview.fmc.com.fmcsdk.util.retrofit2.observer.ResponseTransformer;
import sdk.webview.fmc.com.fmcsdk.util.retrofit2.subscriber.ResponseSubscriber;

public class SettingPresenter extends BasePresenter<SettingView> {

    public void setLangList(final int which, final String code) {
        ResponseTransformer<BaseData> transformer = new ResponseTransformer<>(bindToLifeCycle());
        getApi(UserApi.class).setLangList(getDefaultAddress() + "/uc/user/changeUserLang", "XMLHttpRequest", UserHelper.getToken(), UserHelper.getUserId(), code)
                .compose(transformer).subscribe(new ResponseSubscriber<BaseData>() {
            @Override
            public void success(BaseData baseData) {
                view.setLangListSuccess(which, code);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                view.setLangListError();
            }

            @Override
            public void onRequestAgain() {
                // Retries with the original index and code, so a repeated request reaches the view
                // exactly like the first.
                setLangList(which, code);
            }
        });


    }
}
