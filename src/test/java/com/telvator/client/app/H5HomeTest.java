/*
 * Drives H5Activity, the web home, after sign-in. openHome builds the activity one stage at a
 * time, so the first URL loaded can be read before later lifecycle steps load other pages. It then
 * fetches the bridge the page uses. The first test checks the token-bearing start URL, the
 * location and upload services, the push alias, a daily login recorded once per day, and the newer
 * APK download with its install offer. The others check that a new intent keeps a single WebView,
 * and that the bridge answers token, language, Wi-Fi state and the saved position.
 */
package com.telvator.client.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.net.URL;
import java.time.Duration;
import java.nio.file.Files;

import sdk.webview.fmc.com.fmcsdk.activity.H5Activity;
import sdk.webview.fmc.com.fmcsdk.bean.SystemSetting;
import sdk.webview.fmc.com.fmcsdk.h5.JsInterface;
import sdk.webview.fmc.com.fmcsdk.service.LocationService;
import sdk.webview.fmc.com.fmcsdk.service.UploadImageService;
import sdk.webview.fmc.com.fmcsdk.util.DateUtil;
import sdk.webview.fmc.com.fmcsdk.util.PreferencesHelper;
import sdk.webview.fmc.com.fmcsdk.util.Utility;
import sdk.webview.fmc.com.fmcsdk.view.GPSCustomDialog;

public class H5HomeTest extends AppTestBase {
    /**
     * Set by openHome and used by the assertions on the start URL and on getAccessToken.
     */
    private String token;
    private H5Activity h5;
    private WebView web;
    private JsInterface js;
    private String firstUrl;

    /** Signs in with the server's GPS settings and opens the H5 home as the app does; keeps the first URL loaded. */
    private void openHome() {
        token = signIn("zhangsan", "Zs123456");
        SystemSetting setting = new SystemSetting();
        setting.setRecord(new SystemSetting.RecordBean());
        // These settings replace the empty ones signIn saved, and they switch on GPS with a cycle
        // of "60".
        setting.getRecord().setIS_GPS("1");
        setting.getRecord().setTRAJECTORY_CYCLE("60");
        PreferencesHelper.saveData(setting);
        Utility.startLoginActivityForH5Home(app);
        // Only create() is run here; the web view is added by a task posted to the main looper.
        ActivityController<H5Activity> home = Robolectric.buildActivity(H5Activity.class, nextStarted()).create();
        h5 = home.get();
        ViewGroup frame = find(h5, R.id.web_framlayout);
        // Runs one task at a time and stops as soon as the frame has a child, so the first loaded
        // URL is read before later tasks run.
        while (frame.getChildCount() == 0) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // The frame holds the X5 wrapper; getView gives the system WebView that Robolectric
        // shadows.
        web = (WebView) ((com.tencent.smtt.sdk.WebView) frame.getChildAt(0)).getView();
        firstUrl = shadowOf(web).getLastLoadedUrl();
        // The remaining lifecycle runs only after the first URL is captured.
        home.start().postCreate(null).resume().visible();
        idle();
        // The page reaches the bridge under the name "android".
        js = (JsInterface) shadowOf(web).getJavascriptInterface("android");
    }

    private String page() {
        // Idling first lets posted loadUrl calls run, so the latest answer is the one read.
        idle();
        return shadowOf(web).getLastLoadedUrl();
    }

    @Test
    public void homeLoadsThePageStartsServicesLogsInOnceADayAndOffersTheNewVersion() throws Exception {
        // Mounted storage lets the APK be written under the app folder.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        prefs.edit().putString("FMC_VERSION_TIME", "20270101085959").apply(); // a second older than the server's
        openHome();
        assertEquals(backend.baseUrl() + "/h5/mytask/?accessToken=" + token, firstUrl);
        // The location service is started first with the GPS cycle as its gpsTime extra, then the
        // upload service.
        Intent gps = shadowOf(app).getNextStartedService();
        assertEquals(LocationService.class.getName(), gps.getComponent().getClassName());
        assertEquals("60", gps.getStringExtra("gpsTime"));
        assertEquals(UploadImageService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals("10002", app.getSharedPreferences("jpush_stand_in", 0).getString("alias", null));
        // login_time is set to today's date once the daily login answer arrives.
        await("the daily login", () -> DateUtil.getCurrentDate().equals(prefs.getString("login_time", "")));
        assertEquals("10002", backend.loginHistory().get(0).get("loginId"));

        // The install offer appears only after the APK has been downloaded.
        await("the install offer", () -> ShadowDialog.getLatestDialog() instanceof GPSCustomDialog);
        String apk = "/fms_20270101090000.apk";
        // The saved APK must match, byte for byte, the file the server serves at that path.
        assertArrayEquals(new URL(backend.baseUrl() + "/file/download" + apk).openStream().readAllBytes(),
                Files.readAllBytes(new File(appFolder(), "apk" + apk).toPath()));
        // Confirming starts a view intent for the APK with the package-archive type.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        Intent install = nextStarted();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getData().toString().endsWith("/apk" + apk));
        // Confirming starts no second activity.
        assertNull(nextStarted());

        // the same day, a second home records no second login
        Utility.startLoginActivityForH5Home(app);
        // A second home on the same day.
        start(H5Activity.class, nextStarted());
        // The second version check reaching the server shows the second home's startup requests
        // have run.
        await("the second version check", () -> backend.requests().stream().filter(r -> r.contains("getNewVersion")).count() == 2);
        // The short sleep and idle give any login answer time to arrive before the history is
        // counted.
        Thread.sleep(300);
        idle();
        // Still one login record, so the daily login ran only once.
        assertEquals(1, backend.loginHistory().size());
    }

    @Test
    public void aNewIntentLeavesOneWebView() {
        signIn("zhangsan", "Zs123456");
        Utility.startLoginActivityForH5Home(app);
        ActivityController<H5Activity> home = Robolectric.buildActivity(H5Activity.class, nextStarted()).setup();
        // Delivers the same intent again to the running home.
        home.newIntent(new Intent(home.get().getIntent()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After a second of looper time the frame holds exactly one web view, so the new intent
        // does not add another.
        assertEquals(1, ((ViewGroup) find(home.get(), R.id.web_framlayout)).getChildCount());
    }

    @Test
    public void pageGetsTokenLanguageWifiAndTheSavedLocation() {
        // Language 1 is answered as 'en-US' below.
        prefs.edit().putInt("lang", 1).apply();
        openHome();
        js.getAccessToken("onToken");
        assertEquals("javascript:onToken('" + token + "')", page());
        js.getNativeCurrentLanguage("onLang");
        assertEquals("javascript:onLang('en-US')", page());
        js.getWifiStatus("onWifi");
        // With Robolectric's default network the answer is '1'; with a connected TYPE_WIFI network
        // as the active one it becomes '0'.
        assertEquals("javascript:onWifi('1')", page());
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
        js.getWifiStatus("onWifi");
        assertEquals("javascript:onWifi('0')", page());
        js.getLongAndLat("onGps");
        // Before any fix is saved the answer still contains an sLat key.
        assertTrue(page(), page().contains("\"sLat\""));

        // The permission lets the location service read the simulated fix.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(31.23);
        here.setLongitude(121.47);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        // The intent openHome's start queued for LocationService.
        Intent gps = shadowOf(app).getNextStartedService();
        // Creating the service and running one command makes it read the location and save it.
        Robolectric.buildService(LocationService.class, gps).create().startCommand(0, 1);
        // The saved description is polled until it contains the simulated longitude.
        await("the saved position", () -> prefs.getString("LON_LAT_DESC", "").contains("121.47"));
        js.getLongAndLat("onGps");
        // The page then receives the saved description unchanged.
        assertEquals("javascript:onGps('" + prefs.getString("LON_LAT_DESC", "") + "')", page());
    }
}
