/*
 * Sends the user's feedback text to the server and reports the outcome to the feedback view.
 * submit rejects empty input with a toast before any network call; otherwise it shows loading and
 * posts the text with the current user token. On success it shows a confirmation toast and calls
 * submitSuccess, and a retry request resends the same text.
 */
package sdk.webview.fmc.com.fmcsdk.presenter;

import android.text.TextUtils;
import android.widget.Toast;

import sdk.webview.fmc.com.fmcsdk.R;
import sdk.webview.fmc.com.fmcsdk.base.BaseData;
import sdk.webview.fmc.com.fmcsdk.base.BasePresenter;
import sdk.webview.fmc.com.fmcsdk.base.CommonApi;
import sdk.webview.fmc.com.fmcsdk.interfaces.FeedBackView;
import sdk.webview.fmc.com.fmcsdk.util.UserHelper;
import sdk.webview.fmc.com.fmcsdk.util.retrofit2.observer.ResponseTransformer;
import sdk.webview.fmc.com.fmcsdk.util.retrofit2.subscriber.ResponseSubscriber;

/**
 * 意见反馈
 */

public class FeedBackPresenter extends BasePresenter<FeedBackView> {
    public FeedBackPresenter() {
    }

    public void submit(final String text) {
        // TextUtils.isEmpty treats both null and an empty string as empty, so neither reaches the
        // server.
        if (TextUtils.isEmpty(text)) {
            Toast.makeText(view.getViewContext(), view.getViewContext().getString(R.string.input_feed_back), Toast.LENGTH_SHORT).show();
        } else {
            view.showLoading();
            getApi(CommonApi.class).submitFeedBack(getDefaultAddress() + "/uc/mobile/feedback", UserHelper.getToken(), text)
                    .compose(new ResponseTransformer<BaseData>(bindToLifeCycle()))
                    .subscribe(new ResponseSubscriber<BaseData>(view) {
                        @Override
                        public void success(BaseData baseData) {
                            Toast.makeText(view.getViewContext(), view.getViewContext().getString(R.string.submit_ok), Toast.LENGTH_SHORT).show();
                            view.submitSuccess();
                        }

                        @Override
                        public void onRequestAgain() {
                            // Retrying re-enters submit, so the empty check and showLoading run
                            // again with the captured text.
                            FeedBackPresenter.this.submit(text);
                        }
                    });
        }
    }
}
