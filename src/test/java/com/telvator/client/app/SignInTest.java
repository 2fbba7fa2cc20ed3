/*
 * Drives the SDK login screen by filling its name and password fields and clicking the login
 * button, then checks the outcome against the test backend. On success an H5Activity is started
 * and the server's data is saved. On failure a toast is shown and nothing moves. submit creates
 * the activity on its first call only, so a second call in the same test types into the same
 * screen. awaitToast is the shared failure check: after the toast it asserts that no activity was
 * started, the screen is not finishing and fmc_islogin is still false.
 */
package com.telvator.client.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;

import sdk.webview.fmc.com.fmcsdk.activity.H5Activity;
import sdk.webview.fmc.com.fmcsdk.activity.LoginActivity;
import sdk.webview.fmc.com.fmcsdk.bean.SystemSetting;
import sdk.webview.fmc.com.fmcsdk.util.ImageUtils;
import sdk.webview.fmc.com.fmcsdk.util.PreferencesHelper;
import sdk.webview.fmc.com.fmcsdk.util.UserHelper;

public class SignInTest extends AppTestBase {

    private LoginActivity login;

    private void submit(String name, String password) {
        if (login == null) {
            login = start(LoginActivity.class, new Intent(app, LoginActivity.class));
        }
        ((EditText) find(login, R.id.et_login_name)).setText(name);
        ((EditText) find(login, R.id.et_login_password)).setText(password);
        find(login, R.id.bt_login).performClick();
    }

    private void awaitToast(String text) {
        await("toast " + text, () -> text.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // getNextStartedActivity takes from the application's queue, so null here means no screen
        // was opened from anywhere after the failed attempt.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(login.isFinishing() || prefs.getBoolean("fmc_islogin", false));
    }

    @Test
    public void goodCredentialsOpenTheH5HomeWithTheToken() throws Exception {
        submit("zhangsan", "Zs123456");
        // Peek rather than get, so the intent stays queued for the next line to read.
        await("the H5 home", () -> shadowOf(login).peekNextStartedActivity() != null);
        Intent home = shadowOf(login).getNextStartedActivity();
        assertEquals(H5Activity.class.getName(), home.getComponent().getClassName());
        String token = UserHelper.getToken();
        assertTrue(backend.tokenValid(token));
        // The h5_url extra must be the backend base URL, then /h5/mytask/?accessToken=, then the
        // token UserHelper saved, which the backend reports as valid.
        assertEquals(backend.baseUrl() + "/h5/mytask/?accessToken=" + token, home.getStringExtra("h5_url"));
        // what the server said is kept: user, password level, settings, start and about images
        assertEquals("张三", UserHelper.getSavedUser().getRecord().getUserName());
        assertEquals("60", PreferencesHelper.getData(SystemSetting.class).getRecord().getTRAJECTORY_CYCLE());
        assertEquals("noFirstOpen", prefs.getString("firstOpen", ""));
        assertTrue(prefs.getBoolean("fmc_islogin", false));
        // These three keys may not be present yet when the home starts, so the test waits for all
        // of them before reading psd_level.
        await("the images and password level",
                () -> prefs.contains("StartBG") && prefs.contains("AboutBG") && prefs.contains("psd_level"));
        assertEquals("1", prefs.getString("psd_level", ""));
        for (String key : new String[]{"StartBG", "AboutBG"}) {
            String name = prefs.getString(key, "");
            // The part before the first underscore is the backend file id; for example a stored
            // "abc_StartBG" is compared with backend file "abc" against the bytes at ImageUtils'
            // path for the full name.
            assertArrayEquals(backend.fileBytes(name.split("_")[0]),
                    Files.readAllBytes(Paths.get(ImageUtils.getImagePath(name, app))));
        }
    }

    @Test
    public void emptyUserNameOrPasswordIsRefusedWithoutAsking() {
        // A name of a single space gets the empty-name toast, so a blank name counts as empty.
        submit(" ", "Zs123456");
        assertEquals(login.getString(R.string.msg_login_usernameisnull), ShadowToast.getTextOfLatestToast());
        submit("zhangsan", "");
        assertEquals(login.getString(R.string.msg_login_psdisnull), ShadowToast.getTextOfLatestToast());
        idle();
        // Checked after idle() so that any work posted by the two clicks has had a chance to run;
        // an empty request log shows that neither refusal reached the server.
        assertTrue(backend.requests().isEmpty());
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndStays() {
        submit("zhangsan", "wrong");
        // The expected text is the server's own message for a wrong password, not an app string
        // resource.
        awaitToast("用户名或密码错误");
    }

    @Test
    public void noServerShowsTheConnectionError() {
        // With the backend stopped the request cannot connect, and the app shows its network_error
        // string instead.
        backend.stop();
        submit("zhangsan", "Zs123456");
        awaitToast(login.getString(R.string.network_error));
    }
}
