package com.telvator.client.app;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.telvator.client.app.application.FMApplication;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import sdk.webview.fmc.com.fmcsdk.activity.H5Activity;
import sdk.webview.fmc.com.fmcsdk.app.AppManager;
import sdk.webview.fmc.com.fmcsdk.base.BaseActivity;
import sdk.webview.fmc.com.fmcsdk.bean.SystemSetting;
import sdk.webview.fmc.com.fmcsdk.bean.User;
import sdk.webview.fmc.com.fmcsdk.db.DBManager;
import sdk.webview.fmc.com.fmcsdk.h5.JsInterface;
import sdk.webview.fmc.com.fmcsdk.manager.FMSdk;
import sdk.webview.fmc.com.fmcsdk.util.PreferencesHelper;
import sdk.webview.fmc.com.fmcsdk.util.UserHelper;
import sdk.webview.fmc.com.fmcsdk.util.Utility;
import sdk.webview.fmc.com.fmcsdk.util.retrofit2.subscriber.RxBus;
import stubs.FmcBackend;

/**
 * Shared by the tests: the app as Robolectric creates it from the manifest (FMApplication), talking
 * to the backend stand-in from stubs/ on a free loopback port.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected FmcBackend backend;
    protected Application app;
    protected SharedPreferences prefs;

    @Before
    public void startApp() throws Exception {
        backend = FmcBackend.start(0, Paths.get("stubs/server/backend.properties"),
                Files.createTempDirectory("fmc-store"));
        // the SDK keeps process-wide singletons; each test gets a new Application
        reset(DBManager.class, "dbManager", null);
        reset(AppManager.class, "instance", null);
        reset(RxBus.class, "defaultInstance", null);
        // and state that a fresh process starts with (the suite runs in one JVM, in any class order)
        reset(BaseActivity.class, "isActive", false);
        reset(H5Activity.class, "lastType", -1);
        reset(H5Activity.class, "instance", null);
        reset(FMApplication.class, "messageSoundCount", 0);
        reset(FMSdk.class, "gpsIntent", null);
        reset(FMSdk.class, "uploadImageIntent", null);
        // FileProvider keeps the roots of the first test that used it (another external storage folder)
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        for (String stack : new String[]{"activityStack", "cacheActivityStack"}) {
            Field f = AppManager.class.getDeclaredField(stack);
            f.setAccessible(true);
            ((java.util.Collection<?>) f.get(null)).clear();
        }
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        prefs.edit().putString("base_address_url", backend.baseUrl()).apply();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    private static void reset(Class<?> cls, String field, Object value) throws Exception {
        Field f = cls.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Signs in on the server as the user, and keeps the user, token and settings as the login screen does. */
    protected String signIn(String loginId, String password) {
        String token = backend.login(loginId, password);
        User user = new User();
        User.Record record = new User.Record();
        record.setId(backend.user(loginId).get("id"));
        record.setLoginId(loginId);
        record.setUserName(backend.user(loginId).get("userName"));
        record.setAccessToken(token);
        user.setRecord(record);
        user.setStatus("200");
        UserHelper.saveUser(user);
        SystemSetting setting = new SystemSetting();
        setting.setRecord(new SystemSetting.RecordBean());
        PreferencesHelper.saveData(setting);
        prefs.edit().putBoolean("fmc_islogin", true).putString("firstOpen", "1").apply();
        return token;
    }

    /** Runs the main looper until the condition holds (network answers arrive on other threads). */
    protected static void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent);
        return controller.setup().get();
    }

    /** The activity that the given one started last, built and shown. */
    protected static Activity follow(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            next = shadowOf(from.getApplication()).getNextStartedActivity();
        }
        if (next == null) {
            throw new AssertionError("no activity started from " + from.getClass().getSimpleName());
        }
        return start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
    }

    protected static Intent nextStarted() {
        return shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    protected static File appFolder() {
        return new File(android.os.Environment.getExternalStorageDirectory(), "fmc/fms");
    }

    @SuppressWarnings("unchecked")
    protected static <T extends View> T find(Activity a, int id) {
        return (T) a.findViewById(id);
    }

    /** An H5Activity, the system WebView inside its X5WebView, and the bridge the page calls. */
    protected static final class Home {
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
        public static Home open(AppTestBase t) {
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
}
