package sdk.webview.fmc.com.fmcsdk.h5;

import android.content.Context;

import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import sdk.webview.fmc.com.fmcsdk.util.XLog;

/**
 * Keeps the page's links in the WebView and tells the listener when a page has loaded or failed.
 */
public class H5WebViewClient extends WebViewClient {

    private WebView webView;
    private OnReceivedErrorListener onReceivedErrorListener;
    private Context context;

    public H5WebViewClient(WebView webView, OnReceivedErrorListener onReceivedErrorListener, Context context) {
        this.webView = webView;
        this.onReceivedErrorListener = onReceivedErrorListener;
        this.context = context;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // links open in this WebView, not in a browser
        return false;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        XLog.i("onPageFinished:" + url);
        onReceivedErrorListener.onreceivedSuccess(url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        XLog.i("onReceivedError:" + errorCode + " " + description + " " + failingUrl, context);
        onReceivedErrorListener.onReceivedError(view, errorCode, description, failingUrl);
    }

    public interface OnReceivedErrorListener {

        void onReceivedError(WebView webView, int errorCode, String description, String failingUrl);

        void onreceivedSuccess(String url);
    }
}
