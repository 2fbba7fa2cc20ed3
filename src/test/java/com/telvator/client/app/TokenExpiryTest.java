/*
 * Signs in for real, then replaces the saved access token with "expired". It checks two routes
 * back to LoginActivity: opening the H5 home, and the settings screen's language change, whose
 * request runs without a view. awaitLogin polls the application's started-activity queue without
 * consuming it until the next entry is LoginActivity. Each test then asserts that the screen it
 * started is finishing.
 */
package com.telvator.client.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import sdk.webview.fmc.com.fmcsdk.activity.H5Activity;
import sdk.webview.fmc.com.fmcsdk.activity.LoginActivity;
import sdk.webview.fmc.com.fmcsdk.activity.SettingActivity;
import sdk.webview.fmc.com.fmcsdk.bean.User;
import sdk.webview.fmc.com.fmcsdk.util.UserHelper;
import sdk.webview.fmc.com.fmcsdk.util.Utility;

public class TokenExpiryTest extends AppTestBase {

    private void signInWithAnExpiredToken() {
        signIn("zhangsan", "Zs123456");
        User user = UserHelper.getSavedUser();
        user.getRecord().setAccessToken("expired");
        // Only the token changes; saveUser writes the user back, so later requests carry the
        // expired token.
        UserHelper.saveUser(user);
    }

    private void awaitLogin() {
        await("the login screen", () -> {
            Intent next = shadowOf(app).peekNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(LoginActivity.class.getName());
        });
    }

    @Test
    public void homeWithAnExpiredTokenGoesBackToLogin() throws Exception {
        signInWithAnExpiredToken();
        Utility.startLoginActivityForH5Home(app);
        // The intent that startLoginActivityForH5Home queued is taken off the queue and started as
        // H5Activity.
        Activity home = start(H5Activity.class, nextStarted());
        awaitLogin();
        assertTrue(home.isFinishing());
    }

    @Test
    public void aRequestMadeWithoutTheScreenAsViewGoesBackToLoginToo() {
        // the language change asks the server with no view to show its answers
        signInWithAnExpiredToken();
        SettingActivity settings = start(SettingActivity.class, new Intent(app, SettingActivity.class));
        find(settings, R.id.setting_switch_language_ll).performClick();
        // Choosing item 1 in the language dialog sends the server request.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        awaitLogin();
        assertTrue(settings.isFinishing());
    }
}
