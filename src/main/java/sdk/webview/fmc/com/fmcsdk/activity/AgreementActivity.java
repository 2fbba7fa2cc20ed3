/*
 * Displays the user privacy agreement text. init sets the title, binds the text view and asks
 * AgreementPresenter for the agreement. agreementContent is the AgreementView callback that puts
 * the returned text into that view.
 */
package sdk.webview.fmc.com.fmcsdk.activity;

import android.os.Bundle;
import android.widget.TextView;

import sdk.webview.fmc.com.fmcsdk.R;
import sdk.webview.fmc.com.fmcsdk.base.BaseActivity;
import sdk.webview.fmc.com.fmcsdk.interfaces.AgreementView;
import sdk.webview.fmc.com.fmcsdk.presenter.AgreementPresenter;
import sdk.webview.fmc.com.fmcsdk.util.TitleBar;

public class AgreementActivity extends BaseActivity<AgreementView,AgreementPresenter> implements AgreementView {
    private TextView tv_agreement;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_agreement;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        TitleBar titlebar = (TitleBar) findViewById(R.id.titlebar);
        titlebar.setTitle(getResources().getString(R.string.user_privacy_agreement));
        tv_agreement = (TextView) findViewById(R.id.tv_agreement);
        // The text view is bound before the request, so agreementContent already has a target when
        // the presenter answers.
        presenter.getAgreement();
    }

    @Override
    protected AgreementPresenter createPresenter() {
        return new AgreementPresenter();
    }

    @Override
    public void agreementContent(String content) {
        tv_agreement.setText(content);

    }
}
