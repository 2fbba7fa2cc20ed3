/*
 * Drives the settings screen and its sub-screens, and checks preferences, server updates and the
 * intents they start. open() signs in and starts SettingActivity; rows are tapped and the started
 * activities or results are read back from Robolectric. A content provider registered as "media"
 * supplies one notification sound, and a push from PushTest then checks that the chosen sound is
 * used. The NFC test delivers NDEF tags to a running NFCActivity through new intents.
 */
package com.telvator.client.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.provider.Settings;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;

import sdk.webview.fmc.com.fmcsdk.activity.*;
import sdk.webview.fmc.com.fmcsdk.util.Constant;

/** The settings screen, the sound choice, notification settings and the NFC test. */
public class SettingsTest extends AppTestBase {

    private SettingActivity open() {
        signIn("zhangsan", "Zs123456");
        return start(SettingActivity.class, new Intent(app, SettingActivity.class));
    }

    private static String text(Activity a, int id) {
        return ((TextView) find(a, id)).getText().toString();
    }

    @Test
    public void theFourSwitchesSaveTheirPreferences() {
        SettingActivity s = open();
        // ids and keys are parallel: the switch at index i writes the preference keys[i].
        int[] ids = {R.id.more_sound, R.id.more_vibrate, R.id.more_wifi_up, R.id.open_uplaod_log};
        String[] keys = {"sound", "vibrate", "wifi_up", "open_start_mode"};
        for (int i = 0; i < ids.length; i++) {
            find(s, ids[i]).performClick();
            // Each read defaults to the opposite of the expected value, so a key that was never
            // written fails.
            assertTrue(keys[i], prefs.getBoolean(keys[i], false));
            find(s, ids[i]).performClick();
            assertFalse(keys[i], prefs.getBoolean(keys[i], true));
        }
    }

    private void chooseLanguage(SettingActivity s, int which) {
        find(s, R.id.setting_switch_language_ll).performClick();
        // Taps item `which`; the same index is the value expected in the lang preference.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
        // Polled because the preference is not yet saved when the click returns.
        await("the new language", () -> prefs.getInt("lang", -1) == which);
    }

    @Test
    public void languageGoesToTheServerThenTheLocaleThenHomeWhoseScreensShowIt() {
        SettingActivity s = open();
        assertEquals("系统设置", text(s, R.id.tv_title));
        chooseLanguage(s, 1);
        // Choice 1 reaches the server as en-US and is applied as Locale.ENGLISH.
        assertEquals("en-US", backend.user("zhangsan").get("defaultLang"));
        assertEquals(Locale.ENGLISH, s.getResources().getConfiguration().locale);
        // After the change, the H5 home is started.
        Intent home = nextStarted();
        assertEquals(H5Activity.class.getName(), home.getComponent().getClassName());
        // Screens started afterwards show the new language; three of them are checked.
        SettingActivity english = start(SettingActivity.class, new Intent(app, SettingActivity.class));
        assertEquals("Settings", text(english, R.id.tv_title));
        assertEquals("Profile", text(start(PresionInfoActivity.class, new Intent(app, PresionInfoActivity.class)), R.id.tv_title));
        assertEquals("Sign in", text(start(LoginActivity.class, new Intent(app, LoginActivity.class)), R.id.bt_login));
        chooseLanguage(english, 0);
        // Choosing 0 brings the Chinese title back.
        assertEquals("系统设置", text(start(SettingActivity.class, new Intent(app, SettingActivity.class)), R.id.tv_title));
    }

    @Test
    public void cacheSizeIsShownAndCleared() throws Exception {
        File cached = new File(app.getCacheDir(), "page.bin");
        // 3072 bytes are shown as "3.00KB": 3072 / 1024 = 3.
        Files.write(cached.toPath(), new byte[3072]);
        SettingActivity s = open();
        assertEquals("3.00KB", text(s, R.id.tv_data));
        find(s, R.id.rl_clear).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        // The toast is polled because the clearing finishes after the confirm click.
        await("the cache cleared", () -> s.getString(R.string.clean_success).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(cached.exists());
        // An emptied cache shows "0K", not "0.00KB".
        assertEquals("0K", text(s, R.id.tv_data));
        assertEquals(H5Activity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void eachRowOpensItsScreen() {
        SettingActivity s = open();
        // rows and screens are parallel; each tap must start exactly that screen, read from the
        // settings activity's queue.
        int[] rows = {R.id.rl_feedback, R.id.rl_nfc, R.id.rl_about, R.id.notify_setting, R.id.upload_log};
        Class<?>[] screens = {FeedBackActivity.class, NFCActivity.class, AboutActivity.class,
                NotifySettingActivity.class, UploadLogActivity.class};
        for (int i = 0; i < rows.length; i++) {
            find(s, rows[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
        }
        // Each sound row starts the sound picker for a result, with a type extra naming which
        // sound it sets.
        int[] sounds = {R.id.rl_new_task_sound, R.id.rl_grab_task_sound, R.id.rl_message_notice_sound};
        String[] types = {"new", "grab", "message"};
        for (int i = 0; i < sounds.length; i++) {
            find(s, sounds[i]).performClick();
            Intent sound = shadowOf(s).getNextStartedActivityForResult().intent;
            assertEquals(SoundSettingAcitivity.class.getName(), sound.getComponent().getClassName());
            assertEquals(types[i], sound.getStringExtra("type"));
        }
    }

    /** The device's notification sounds, as the media provider lists them. */
    public static class Sounds extends android.content.ContentProvider {
        public boolean onCreate() { return true; }
        public android.database.Cursor query(Uri u, String[] cols, String s, String[] a, String o) {
            android.database.MatrixCursor c = new android.database.MatrixCursor(cols);
            if (u.getPath().contains("internal")) c.addRow(new Object[]{7, "Chime", "Chime", "chime"});
            return c;
        }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, android.content.ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, android.content.ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void theChosenSoundIsSavedShownInSettingsAndRingsForPush() {
        // Registered under the media authority, so queries to the media provider reach Sounds.
        Robolectric.setupContentProvider(Sounds.class, "media");
        SettingActivity s = open();
        find(s, R.id.rl_new_task_sound).performClick();
        IntentForResult req = shadowOf(s).getNextStartedActivityForResult();
        SoundSettingAcitivity sound = start(SoundSettingAcitivity.class, req.intent);
        ListView list = find(sound, R.id.lv_sound);
        // Position 1 selects Chime, as the saved name shows.
        shadowOf(list).performItemClick(1);
        assertTrue(sound.isFinishing());
        assertEquals("Chime", prefs.getString(Constant.SOUND_NEW_NAME, null));
        // The picker's result is passed back to the settings screen by hand, which then shows the
        // name.
        shadowOf(s).receiveResult(req.intent, shadowOf(sound).getResultCode(), shadowOf(sound).getResultIntent());
        assertEquals("Chime", text(s, R.id.tv_new_sound));
        // A later push rings with the saved choice, a URI built from id 7.
        assertEquals("content://media/internal/audio/media/7", String.valueOf(PushTest.push("504", "抢单", "0", "").sound));
    }

    @Test
    public void notificationSettingsOpenTheSystemPage() {
        NotifySettingActivity n = start(NotifySettingActivity.class, new Intent(app, NotifySettingActivity.class));
        find(n, R.id.rl_system_notify).performClick();
        Intent next = shadowOf(n).getNextStartedActivity();
        // The system notification page is opened for this app's package.
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, next.getAction());
        assertEquals(app.getPackageName(), next.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }

    private static void tag(ActivityController<NFCActivity> c, NdefRecord record) {
        // newIntent delivers the tag to the activity that is already running.
        c.newIntent(new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED)
                .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[]{new NdefMessage(record)}));
    }

    @Test
    public void nfcTestShowsTheTagsUriWithItsPrefixAndUtf16Text() {
        ActivityController<NFCActivity> c = Robolectric.buildActivity(NFCActivity.class,
                new Intent(app, NFCActivity.class)).setup();
        tag(c, NdefRecord.createUri("https://www.fmc.example/a/7")); // prefix code 2
        assertEquals("https://www.fmc.example/a/7", text(c.get(), R.id.nfc_content));
        // Java's UTF_16 encoder writes a big-endian byte-order mark first, so the six characters
        // take 14 bytes and the payload 17.
        byte[] text = "Hall 3".getBytes(StandardCharsets.UTF_16);
        byte[] payload = new byte[3 + text.length];
        payload[0] = (byte) 0x82; // UTF-16, two-letter language code
        payload[1] = 'e';
        payload[2] = 'n';
        System.arraycopy(text, 0, payload, 3, text.length);
        // A well-known Text record with an empty id.
        tag(c, new NdefRecord(NdefRecord.TNF_WELL_KNOWN, NdefRecord.RTD_TEXT, new byte[0], payload));
        assertEquals("Hall 3", text(c.get(), R.id.nfc_content));
    }
}
