/*
 * Tests how the H5 page learns the network state: from connectivity broadcasts, from its own
 * getWorkStatus query, from a manual offline mode, and after a failed first load. Each outcome is
 * read back as the last javascript: URL the web view loaded.
 */
package com.telvator.client.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import sdk.webview.fmc.com.fmcsdk.activity.H5Activity;

public class H5NetworkTest extends AppTestBase {

    private void connectivity(boolean connected) {
        // ShadowNetworkInfo.newInstance takes no type name, so mTypeName is set through
        // reflection. The connected flag fills both the available and connected arguments.
        NetworkInfo info = ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, connected, connected);
        ReflectionHelpers.setField(info, "mTypeName", "WIFI");
        // When disconnected, the active network is null, so code that queries ConnectivityManager
        // sees no network. The broadcast then carries the same info in its extra.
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
        // Loading about:blank first proves that getWorkStatus itself produced the callback, not
        // the earlier broadcast.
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
        // Mode "1" makes the page report offline even though connectivity never changed. Mode "0"
        // reports online again.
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
        // initCallback("false") reports a failed first load. idle lets the dialog show, and its
        // confirm button reloads the h5_url the activity was started with.
        home.js.initCallback("false");
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        assertEquals(home.activity.getIntent().getStringExtra("h5_url"), home.page());
    }
}
