/*
 * Exercises the FMSdk and FMCManager calls a host app makes, against the test backend. Callbacks
 * report status codes, so the helpers store them in AtomicIntegers and poll until a value arrives.
 * Started activities and services are read from Robolectric's queues in order. Several tests sign
 * in first so that a token exists, and others clear the saved address to reach the paths without
 * one.
 */
package com.telvator.client.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import sdk.webview.fmc.com.fmcsdk.activity.H5Activity;
import sdk.webview.fmc.com.fmcsdk.activity.LoginActivity;
import sdk.webview.fmc.com.fmcsdk.bean.SystemSetting;
import sdk.webview.fmc.com.fmcsdk.manager.FMCManager;
import sdk.webview.fmc.com.fmcsdk.manager.FMSdk;
import sdk.webview.fmc.com.fmcsdk.service.LocationService;
import sdk.webview.fmc.com.fmcsdk.service.UploadImageService;
import sdk.webview.fmc.com.fmcsdk.util.PreferencesHelper;
import sdk.webview.fmc.com.fmcsdk.util.UserHelper;

/** The SDK calls a host app makes, after FMApplication has run FMSdk.standard and FMSdk.init. */
public class SdkTest extends AppTestBase {

    /**
     * Passes url and token in the map and waits for the callback; 0 is the unset value, so a
     * callback reporting 0 would not end the wait.
     */
    private int call(String url, String token) {
        Map<String, String> map = new HashMap<>();
        map.put("url", url);
        map.put("token", token);
        AtomicInteger status = new AtomicInteger();
        FMSdk.call(map, status::set);
        await("the call's status", () -> status.get() != 0);
        return status.get();
    }

    /** The H5Activity started next, by its h5_url. */
    private String h5Opened() {
        // Waits by peeking so the intent stays queued, then takes it.
        await("an activity", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent next = nextStarted();
        assertEquals(H5Activity.class.getName(), next.getComponent().getClassName());
        return next.getStringExtra("h5_url");
    }

    private boolean heartbeatSent() {
        // Matches the heartbeat path under any request method.
        return backend.requests().stream().anyMatch(r -> r.endsWith(" /uc/mobile/heartbeat"));
    }

    /**
     * Takes two started (or stopped) services in order and expects the location service before the
     * upload service.
     */
    private void assertServices(boolean started) {
        for (Class<?> cls : new Class<?>[]{LocationService.class, UploadImageService.class}) {
            Intent i = started ? shadowOf(app).getNextStartedService() : shadowOf(app).getNextStoppedService();
            assertEquals(cls.getName(), i.getComponent().getClassName());
        }
    }

    @Test
    public void callWithUrlAndTokenSavesUserAndSettingsStartsServicesAndReports200() {
        // With the address removed, the call is the only source for the saved one.
        prefs.edit().remove("base_address_url").apply();
        String token = backend.login("zhangsan", "Zs123456");
        assertEquals(200, call(backend.baseUrl(), token));
        assertEquals(backend.baseUrl(), prefs.getString("base_address_url", ""));
        assertEquals(token, UserHelper.getToken());
        assertEquals("张三", UserHelper.getSavedUser().getRecord().getUserName());
        assertEquals(0, prefs.getInt("lang", -1));
        assertEquals("60", PreferencesHelper.getData(SystemSetting.class).getRecord().getTRAJECTORY_CYCLE());
        // Peeked rather than taken, so assertServices still sees this intent as the first service.
        Intent gps = shadowOf(app).peekNextStartedService();
        // The gpsTime extra carries the trajectory cycle of 60, matching the saved SystemSetting.
        assertEquals("60", gps.getStringExtra("gpsTime"));
        assertServices(true);
    }

    @Test
    public void callWithUnknownTokenReports401AndWithoutServer500() {
        assertEquals(401, call(backend.baseUrl(), "ended"));
        // A refused token starts no service.
        assertNull(shadowOf(app).getNextStartedService());
        backend.stop();
        // With the backend stopped, the call reports 500.
        assertEquals(500, call(backend.baseUrl(), backend.login("zhangsan", "Zs123456")));
    }

    @Test
    public void callWithoutUrlOrSavedAddressOpensTheLoginScreen() {
        // with a saved address: the H5 home (FMCManager.init's call below)
        prefs.edit().remove("base_address_url").apply();
        // An empty map means no url and no token; the callback is ignored.
        FMSdk.call(new HashMap<>(), code -> { });
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void pushSendsHeartbeatThenOpensTheMessageUrlWithTheToken() {
        String token = signIn("zhangsan", "Zs123456");
        AtomicInteger status = new AtomicInteger();
        // The #accessToken# placeholder is replaced by the token, the path is joined to the base
        // URL, and fromUN=true is appended, as the expected URL shows.
        FMSdk.push("{\"url\":\"h5/msg/?id=7&accessToken=#accessToken#\",\"token\":\"" + token + "\"}", status::set);
        assertEquals(backend.baseUrl() + "/h5/msg/?id=7&accessToken=" + token + "&fromUN=true", h5Opened());
        assertTrue(heartbeatSent());
        // The status callback has not been given a value by the time the page opens.
        assertEquals(0, status.get());
    }

    @Test
    public void pushWithAnEndedTokenReports401AndWithoutServer500AndOpensNothing() {
        AtomicInteger status = new AtomicInteger();
        FMSdk.push("{\"url\":\"h5/msg/?id=7\",\"token\":\"ended\"}", status::set);
        await("the push status", () -> status.get() != 0);
        assertEquals(401, status.get());
        backend.stop();
        // Reset to the unset value so the second wait sees only the new status.
        status.set(0);
        FMSdk.push("{\"url\":\"h5/msg/?id=7\",\"token\":\"t1\"}", status::set);
        await("the failed heartbeat's status", () -> status.get() != 0);
        assertEquals(500, status.get());
        // Neither failed push started an activity.
        assertNull(nextStarted());
    }

    @Test
    public void getMessageCountHandsTheServersTaskTotal() {
        String token = signIn("zhangsan", "Zs123456");
        // -1 means no answer yet; an error is stored as its negated code so it differs from a
        // count.
        AtomicInteger count = new AtomicInteger(-1);
        FMSdk.getMessageCount(token, new FMSdk.TaskCountCallBack() {
            @Override
            public void getMessageCountSuccess(int messageCount) {
                count.set(messageCount);
            }

            @Override
            public void getMessageCountError(int code) {
                count.set(-code);
            }
        });
        await("the count", () -> count.get() != -1);
        // The backend's task total for this user is 5.
        assertEquals(5, count.get());
    }

    @Test
    public void gotoMainActSendsHeartbeatThenOpensTheH5Home() {
        String token = signIn("zhangsan", "Zs123456");
        FMSdk.gotoMainAct(token, code -> { });
        assertEquals(backend.baseUrl() + "/h5/mytask/?accessToken=" + token + "&fromUN=true", h5Opened());
        assertTrue(heartbeatSent());
    }

    @Test
    public void gotoTaskListActOpensMyTasks() {
        FMSdk.gotoTaskListAct("t1");
        // No sign-in or heartbeat is involved; the token goes straight into the URL, ahead of the
        // #/myTask fragment.
        assertEquals(backend.baseUrl() + "/h5/mytask/?accessToken=t1#/myTask&fromUN=true", h5Opened());
    }

    @Test
    public void startServicesStartsBothAndStopAllServiceAndOnDestroyStopThem() {
        // A setting with GPS on and a cycle of 30 is saved before startServices runs.
        SystemSetting setting = new SystemSetting();
        setting.setRecord(new SystemSetting.RecordBean());
        setting.getRecord().setIS_GPS("1");
        setting.getRecord().setTRAJECTORY_CYCLE("30");
        PreferencesHelper.saveData(setting);
        FMSdk.startServices();
        assertServices(true);
        FMSdk.stopAllService(app);
        assertServices(false);
        // Restarted so that onDestroy has running services to stop.
        FMSdk.startServices();
        FMSdk.onDestroy();
        assertServices(false);
    }

    @Test
    public void fmcManagerInitCallsWithoutUrlOpeningTheH5HomeAndAsksForTheCount() {
        String token = signIn("zhangsan", "Zs123456");
        FMCManager.getInstance().init(app);
        // The H5 home opens at the base URL root with the token, and a task-total request follows
        // separately.
        assertEquals(backend.baseUrl() + "/?accessToken=" + token + "&fromUN=true", h5Opened());
        await("the count request", () -> backend.requests().stream().anyMatch(r -> r.endsWith("/task/total")));
    }

    @Test
    public void isClsRunningTellsTheTopActivityOfTheTask() {
        // no task of the app's own: not running
        assertFalse(FMCManager.isClsRunning(app.getPackageName(), H5Activity.class.getName(), app));
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, H5Activity.class);
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // The shadow ActivityManager now reports a single task whose top activity is H5Activity.
        shadowOf(am).setTasks(Collections.singletonList(task));
        assertTrue(FMCManager.isClsRunning(app.getPackageName(), H5Activity.class.getName(), app));
        // Only the top activity counts: LoginActivity is not reported even though it belongs to
        // the same package.
        assertFalse(FMCManager.isClsRunning(app.getPackageName(), LoginActivity.class.getName(), app));
    }
}
