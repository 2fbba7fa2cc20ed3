/*
 * Checks that tapping the agreement link on the login screen opens AgreementActivity, whose text
 * comes to equal the "agreement" property from the properties file the backend is started with.
 */
package com.telvator.client.app;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;

import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;

import sdk.webview.fmc.com.fmcsdk.activity.AgreementActivity;
import sdk.webview.fmc.com.fmcsdk.activity.LoginActivity;

public class AgreementTest extends AppTestBase {

    @Test
    public void agreementFromTheLoginScreenShowsTheServersText() throws Exception {
        Properties data = new Properties();
        // The same file the backend serves from, so the expected text matches what the server
        // returns.
        try (Reader r = Files.newBufferedReader(Paths.get("stubs/server/backend.properties"))) {
            data.load(r);
        }
        LoginActivity login = start(LoginActivity.class, new Intent(app, LoginActivity.class));
        find(login, R.id.tv_login_agreement).performClick();
        Activity agreement = follow(login);
        assertTrue(agreement instanceof AgreementActivity);
        TextView text = find(agreement, R.id.tv_agreement);
        // The text arrives with a network answer, so the test polls through await instead of
        // reading it at once.
        await("the agreement", () -> text.getText().toString().equals(data.getProperty("agreement")));
    }
}
