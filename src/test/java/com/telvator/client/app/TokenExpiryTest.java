package com.telvator.client.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;

import sdk.webview.fmc.com.fmcsdk.activity.H5Activity;
import sdk.webview.fmc.com.fmcsdk.activity.LoginActivity;
import sdk.webview.fmc.com.fmcsdk.bean.User;
import sdk.webview.fmc.com.fmcsdk.util.UserHelper;
import sdk.webview.fmc.com.fmcsdk.util.Utility;

public class TokenExpiryTest extends AppTestBase {

    @Test
    public void homeWithAnExpiredTokenGoesBackToLogin() throws Exception {
        signIn("zhangsan", "Zs123456");
        User user = UserHelper.getSavedUser();
        user.getRecord().setAccessToken("expired");
        UserHelper.saveUser(user);
        Utility.startLoginActivityForH5Home(app);
        Activity home = start(H5Activity.class, nextStarted());
        await("the login screen", () -> {
            Intent next = shadowOf(app).peekNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(LoginActivity.class.getName());
        });
        assertTrue(home.isFinishing());
    }
}
