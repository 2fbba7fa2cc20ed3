/*
 * Checks the connection-setting screen reached from the login screen, with an address that is
 * typed and with one that is scanned. fromLogin opens the login screen, taps the given link and
 * follows to the ConnectSettingActivity it starts. Typed addresses that are empty or rejected
 * leave the saved base address unchanged and keep the screen open. An accepted address is saved
 * and closes the screen.
 */
package com.telvator.client.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import sdk.webview.fmc.com.fmcsdk.activity.CaptureActivity;
import sdk.webview.fmc.com.fmcsdk.activity.ConnectSettingActivity;
import sdk.webview.fmc.com.fmcsdk.activity.LoginActivity;

public class ServerAddressTest extends AppTestBase {

    private Activity fromLogin(int link) throws Exception {
        LoginActivity login = start(LoginActivity.class, new Intent(app, LoginActivity.class));
        find(login, link).performClick();
        // follow takes the activity the login screen started, which must be the setting screen.
        Activity setting = follow(login);
        assertTrue(setting instanceof ConnectSettingActivity);
        return setting;
    }

    @Test
    public void typedAddressIsCheckedAndSavedWithoutTrailingSlash() throws Exception {
        Activity setting = fromLogin(R.id.tv_login_setting);
        EditText address = find(setting, R.id.address);
        // The field starts filled with the saved base address.
        assertEquals(backend.baseUrl(), address.getText().toString());
        String[][] refused = {{"", setting.getString(R.string.address_not_null)},
                {"http://a.b.c", setting.getString(R.string.input_ok_adderss)},
                {"ftp://fmc.example.com", setting.getString(R.string.input_ok_adderss)}};
        for (String[] r : refused) {
            address.setText(r[0]);
            find(setting, R.id.connect_ok).performClick();
            assertEquals(r[1], ShadowToast.getTextOfLatestToast());
            // After each refusal, the saved address must still be the backend's.
            assertEquals(backend.baseUrl(), prefs.getString("base_address_url", ""));
        }
        assertFalse(setting.isFinishing());
        address.setText("http://fmc.example.com/"); // https: the scanned one
        find(setting, R.id.connect_ok).performClick();
        // The trailing slash is dropped before saving.
        assertEquals("http://fmc.example.com", prefs.getString("base_address_url", ""));
        assertTrue(setting.isFinishing());
    }

    @Test
    public void scannedAddressKeepsSchemeAndHost() throws Exception {
        Activity setting = fromLogin(R.id.tv_login_scan);
        // Opening the screen through the scan link makes it ask CaptureActivity for a result right
        // away.
        ShadowActivity.IntentForResult scan = shadowOf(setting).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        Intent result = new Intent().putExtra("scan_result", "https://fmc.example.com:8443/h5/mytask?x=1");
        shadowOf(setting).receiveResult(scan.intent, Activity.RESULT_OK, result);
        find(setting, R.id.connect_ok).performClick();
        // Only scheme, host and port are kept; the scanned path and query are dropped.
        assertEquals("https://fmc.example.com:8443", prefs.getString("base_address_url", ""));
    }
}
