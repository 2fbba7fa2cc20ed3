package sdk.webview.fmc.com.fmcsdk.h5;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

/**
 * The X5 WebView that shows the H5 pages, with the settings those pages need.
 */
public class X5WebView extends WebView {

    public X5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWebViewSettings();
    }

    private void initWebViewSettings() {
        WebSettings webSetting = getSettings();
        // the page calls the "android" bridge
        webSetting.setJavaScriptEnabled(true);
        // the page keeps its data in localStorage and the web database
        webSetting.setDomStorageEnabled(true);
        webSetting.setDatabaseEnabled(true);
        webSetting.setAllowFileAccess(true);
        webSetting.setCacheMode(WebSettings.LOAD_DEFAULT);
        // images wait for the page: H5Activity's WebChromeClient unblocks them at 100%
        webSetting.setBlockNetworkImage(true);
    }
}
