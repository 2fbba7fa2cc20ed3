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
import java.nio.file.Files;
import java.util.Locale;

import sdk.webview.fmc.com.fmcsdk.activity.*;
import sdk.webview.fmc.com.fmcsdk.util.Constant;

/** Jobs 20, 23, 24: the settings screen, the sound choice, notification settings and the NFC test. */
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
        int[] ids = {R.id.more_sound, R.id.more_vibrate, R.id.more_wifi_up, R.id.open_uplaod_log};
        String[] keys = {"sound", "vibrate", "wifi_up", "open_start_mode"};
        for (int i = 0; i < ids.length; i++) {
            find(s, ids[i]).performClick();
            assertTrue(keys[i], prefs.getBoolean(keys[i], false));
            find(s, ids[i]).performClick();
            assertFalse(keys[i], prefs.getBoolean(keys[i], true));
        }
    }

    @Test
    public void languageGoesToTheServerThenTheLocaleThenHome() {
        SettingActivity s = open();
        find(s, R.id.setting_switch_language_ll).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        await("the new language", () -> prefs.getInt("lang", 0) == 1);
        assertEquals("en-US", backend.user("zhangsan").get("defaultLang"));
        assertEquals(Locale.ENGLISH, s.getResources().getConfiguration().locale);
        Intent home = nextStarted();
        assertEquals(H5Activity.class.getName(), home.getComponent().getClassName());
    }

    @Test
    public void cacheSizeIsShownAndCleared() throws Exception {
        File cached = new File(app.getCacheDir(), "page.bin");
        Files.write(cached.toPath(), new byte[3072]);
        SettingActivity s = open();
        assertEquals("3.00KB", text(s, R.id.tv_data));
        find(s, R.id.rl_clear).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        await("the cache cleared", () -> s.getString(R.string.clean_success).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(cached.exists());
        assertEquals("0K", text(s, R.id.tv_data));
        assertEquals(H5Activity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void eachRowOpensItsScreen() {
        SettingActivity s = open();
        int[] rows = {R.id.rl_feedback, R.id.rl_nfc, R.id.rl_about, R.id.notify_setting, R.id.upload_log};
        Class<?>[] screens = {FeedBackActivity.class, NFCActivity.class, AboutActivity.class,
                NotifySettingActivity.class, UploadLogActivity.class};
        for (int i = 0; i < rows.length; i++) {
            find(s, rows[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
        }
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
    public void theChosenSoundIsSavedAndShownInSettings() {
        Robolectric.setupContentProvider(Sounds.class, "media");
        SettingActivity s = open();
        find(s, R.id.rl_grab_task_sound).performClick();
        IntentForResult req = shadowOf(s).getNextStartedActivityForResult();
        SoundSettingAcitivity sound = start(SoundSettingAcitivity.class, req.intent);
        ListView list = find(sound, R.id.lv_sound);
        shadowOf(list).performItemClick(1);
        assertTrue(sound.isFinishing());
        assertEquals("Chime", prefs.getString(Constant.SOUND_GRAB_NAME, null));
        assertEquals("content://media/internal/audio/media/7", prefs.getString(Constant.SOUND_GRAB_URL, null));
        shadowOf(s).receiveResult(req.intent, shadowOf(sound).getResultCode(), shadowOf(sound).getResultIntent());
        assertEquals("Chime", text(s, R.id.tv_grab_sound));
    }

    @Test
    public void notificationSettingsOpenTheSystemPage() {
        NotifySettingActivity n = start(NotifySettingActivity.class, new Intent(app, NotifySettingActivity.class));
        find(n, R.id.rl_system_notify).performClick();
        Intent next = shadowOf(n).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, next.getAction());
        assertEquals(app.getPackageName(), next.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }

    @Test
    public void nfcTestShowsTheTagsText() {
        ActivityController<NFCActivity> c = Robolectric.buildActivity(NFCActivity.class,
                new Intent(app, NFCActivity.class)).setup();
        NdefMessage msg = new NdefMessage(NdefRecord.createTextRecord("en", "PUMP-42"));
        c.newIntent(new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED)
                .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[]{msg}));
        assertEquals("PUMP-42", text(c.get(), R.id.nfc_content));
    }
}
