package com.telvator.client.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;

import sdk.webview.fmc.com.fmcsdk.activity.H5Activity;
import sdk.webview.fmc.com.fmcsdk.activity.LoginActivity;
import sdk.webview.fmc.com.fmcsdk.util.UserHelper;

public class SignInTest extends AppTestBase {

    @Test
    public void goodCredentialsOpenTheH5HomeWithTheToken() throws Exception {
        LoginActivity login = start(LoginActivity.class, new Intent(app, LoginActivity.class));
        ((EditText) find(login, R.id.et_login_name)).setText("zhangsan");
        ((EditText) find(login, R.id.et_login_password)).setText("Zs123456");
        find(login, R.id.bt_login).performClick();
        await("the H5 home", () -> shadowOf(login).peekNextStartedActivity() != null);
        Intent home = shadowOf(login).getNextStartedActivity();
        assertEquals(H5Activity.class.getName(), home.getComponent().getClassName());
        String token = UserHelper.getToken();
        assertTrue(backend.tokenValid(token));
        assertEquals(backend.baseUrl() + "/h5/mytask/?accessToken=" + token, home.getStringExtra("h5_url"));
    }
}
