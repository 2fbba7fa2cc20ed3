package com.telvator.client.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import sdk.webview.fmc.com.fmcsdk.activity.H5Activity;
import sdk.webview.fmc.com.fmcsdk.h5.JsInterface;
import sdk.webview.fmc.com.fmcsdk.util.Utility;

public class H5NetworkTest extends AppTestBase {

    /** An H5Activity, the system WebView inside its X5WebView, and the bridge the page calls. */
    static final class Home {
        final H5Activity activity;
        final WebView web;
        final JsInterface js;

        Home(H5Activity activity) {
            this.activity = activity;
            idle();
            web = webView(activity.getWindow().getDecorView());
            js = (JsInterface) shadowOf(web).getJavascriptInterface("android");
        }

        /** The home as the app opens it after sign-in. */
        static Home open(AppTestBase t) {
            t.signIn("zhangsan", "Zs123456");
            Utility.startLoginActivityForH5Home(t.app);
            return new Home(start(H5Activity.class, nextStarted()));
        }

        /** What the page was told (or loaded) last. */
        String page() {
            idle();
            return shadowOf(web).getLastLoadedUrl();
        }

        private static WebView webView(View v) {
            if (v instanceof WebView) {
                return (WebView) v;
            }
            for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
                WebView w = webView(((ViewGroup) v).getChildAt(i));
                if (w != null) {
                    return w;
                }
            }
            return null;
        }
    }

    private void connectivity(boolean connected) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, connected, connected);
        ReflectionHelpers.setField(info, "mTypeName", "WIFI");
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(connected ? info : null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, info));
    }

    @Test
    public void pageHearsOfConnectivityAndGetWorkStatusAnswersIt() {
        Home home = Home.open(this);
        connectivity(false);
        assertEquals("javascript:onNetworkOffline()", home.page());
        home.web.loadUrl("about:blank");
        home.js.getWorkStatus();
        assertEquals("javascript:onNetworkOffline()", home.page());
        connectivity(true);
        assertEquals("javascript:onNetworkOnline()", home.page());
        home.web.loadUrl("about:blank");
        home.js.getWorkStatus();
        assertEquals("javascript:onNetworkOnline()", home.page());
    }

    @Test
    public void manualOfflineModeAnswersOfflineWhileConnected() {
        Home home = Home.open(this);
        home.js.setNetworkMode("1");
        assertEquals("javascript:onNetworkOffline()", home.page());
        home.web.loadUrl("about:blank");
        home.js.getWorkStatus();
        assertEquals("javascript:onNetworkOffline()", home.page());
        home.js.setNetworkMode("0");
        assertEquals("javascript:onNetworkOnline()", home.page());
    }

    @Test
    public void failedFirstLoadOffersAReloadOfTheHome() {
        Home home = Home.open(this);
        home.js.initCallback("false");
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        assertEquals(home.activity.getIntent().getStringExtra("h5_url"), home.page());
    }
}
