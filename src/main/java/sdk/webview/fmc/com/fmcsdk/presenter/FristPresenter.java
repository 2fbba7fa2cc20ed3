/*
 * Requests the CRC size from the server through UserApi, sending the same XMLHttpRequest header
 * value the other presenters use. The call is bound to the presenter's lifecycle and the view is
 * handed to the subscriber. Neither the success handler nor the retry handler passes anything on.
 */
package sdk.webview.fmc.com.fmcsdk.presenter;

import sdk.webview.fmc.com.fmcsdk.base.BaseData;
import sdk.webview.fmc.com.fmcsdk.base.BasePresenter;
import sdk.webview.fmc.com.fmcsdk.base.UserApi;
import sdk.webview.fmc.com.fmcsdk.interfaces.FristView;
import sdk.webview.fmc.com.fmcsdk.util.retrofit2.observer.ResponseTransformer;
import sdk.webview.fmc.com.fmcsdk.util.retrofit2.subscriber.ResponseSubscriber;

public class FristPresenter extends BasePresenter<FristView> {

    public void getCrcResult() {
        getApi(UserApi.class).getCrcSize(getDefaultAddress() + "/uc/mobile/getCrcSize","XMLHttpRequest")
                .compose(new ResponseTransformer<BaseData>(bindToLifeCycle()))
                .subscribe(new ResponseSubscriber<BaseData>(view) {
                    @Override
                    public void success(BaseData baseData) {

                    }

                    @Override
                    public void onRequestAgain() {

                    }

                });
    }
}
