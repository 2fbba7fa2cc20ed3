/*
 * Collects free-text feedback and hands it to FeedBackPresenter when the submit button is pressed.
 * The presenter reports back through the FeedBackView callback submitSuccess, which closes the
 * screen. Nothing here validates the text before it is submitted.
 */
package sdk.webview.fmc.com.fmcsdk.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import sdk.webview.fmc.com.fmcsdk.R;
import sdk.webview.fmc.com.fmcsdk.base.BaseActivity;
import sdk.webview.fmc.com.fmcsdk.interfaces.FeedBackView;
import sdk.webview.fmc.com.fmcsdk.presenter.FeedBackPresenter;
import sdk.webview.fmc.com.fmcsdk.util.TitleBar;
import sdk.webview.fmc.com.fmcsdk.view.FrameStyleColorButton;

public class FeedBackActivity extends BaseActivity<FeedBackView, FeedBackPresenter> implements FeedBackView {
    TitleBar titlebar;
    EditText text;
    FrameStyleColorButton submit;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_feed_back;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        titlebar = (TitleBar) findViewById(R.id.titlebar);
        text = (EditText) findViewById(R.id.text);
        submit = (FrameStyleColorButton) findViewById(R.id.submit);
        titlebar.setTitle(getResources().getString(R.string.feed_back));
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is read at click time, so whatever is typed when the button is pressed
                // is sent.
                presenter.submit(getText(text));
            }
        });

    }

    @Override
    protected FeedBackPresenter createPresenter() {

        return new FeedBackPresenter();
    }

    /**
     * Called through FeedBackView once submission succeeds; finishing returns to the previous
     * screen.
     */
    @Override
    public void submitSuccess() {
        finish();
    }
}
