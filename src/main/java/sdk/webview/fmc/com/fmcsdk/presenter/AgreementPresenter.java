/*
 * Loads the privacy agreement text from the server's settings endpoint and hands it to the view.
 * getAgreement shows the loading state and sends the request through CommonApi, bound to the
 * presenter's lifecycle. On success it passes the value of the first returned record to
 * agreementContent; a retry request does nothing.
 */
package sdk.webview.fmc.com.fmcsdk.presenter;

import sdk.webview.fmc.com.fmcsdk.base.BasePresenter;
import sdk.webview.fmc.com.fmcsdk.base.CommonApi;
import sdk.webview.fmc.com.fmcsdk.bean.AgreementBean;
import sdk.webview.fmc.com.fmcsdk.interfaces.AgreementView;
import sdk.webview.fmc.com.fmcsdk.util.retrofit2.observer.ResponseTransformer;
import sdk.webview.fmc.com.fmcsdk.util.retrofit2.subscriber.ResponseSubscriber;

public class AgreementPresenter extends BasePresenter<AgreementView> {
    public AgreementPresenter() {
    }

    public void getAgreement() {
        view.showLoading();
        getApi(CommonApi.class).getAgreement(getDefaultAddress() + "/sys/settings/privacyContent")
                .compose(new ResponseTransformer<AgreementBean>(bindToLifeCycle()))
                .subscribe(new ResponseSubscriber<AgreementBean>(view) {
                    @Override
                    public void success(AgreementBean baseData) {
                        // Only record 0 is read, so the response must hold at least one record.
                        view.agreementContent(baseData.getRecords().get(0).getValue());
                    }

                    @Override
                    public void onRequestAgain() {

                    }

                });
    }
}
