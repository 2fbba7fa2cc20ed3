/*
 * Feeds JPush custom-message broadcasts to the app and checks the notification, the receipt, the
 * heartbeat and the sound. The push helpers clear all notifications, send the broadcast the given
 * number of times, advance the main looper by the given seconds and return notification id 1, so
 * null means nothing was posted under that id. Each test signs in first so the receiver finds a
 * saved user and token. SettingsTest reuses the static push helper to check a chosen sound.
 */
package com.telvator.client.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;

import java.time.Duration;

import sdk.webview.fmc.com.fmcsdk.activity.LoginActivity;
import sdk.webview.fmc.com.fmcsdk.bean.User;
import sdk.webview.fmc.com.fmcsdk.util.UserHelper;

public class PushTest extends AppTestBase {

    /** JPush custom messages as the JPush service broadcasts them; answers the notification shown. */
    static Notification push(String id, String type, String importance, String url, int times) {
        // The payload is built by concatenation, so values must not contain quotes; receipt is
        // always "true" and the title field is fixed, and it becomes the notification text.
        return push("{\"id\":\"" + id + "\",\"type\":\"" + type + "\",\"title\":\"Pump P-3 leaks\",\"receipt\":\"true\""
                + ",\"importance\":\"" + importance + "\",\"url\":\"" + url + "\"}", times, 10);
    }

    /** The same with any payload; answers the notification shown after the given seconds. */
    static Notification push(String extra, int times, int seconds) {
        Context app = org.robolectric.RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Clearing first means the notification returned comes from this call, not from an earlier
        // push.
        nm.cancelAll();
        for (int i = 0; i < times; i++) {
            app.sendBroadcast(new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED")
                    .addCategory(app.getPackageName()).putExtra("cn.jpush.android.EXTRA", extra));
        }
        // the sound is chosen after 1 s; the count of messages ringing together is reset after 10 s
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        // Gives null when nothing was posted under id 1.
        return shadowOf(nm).getNotification(1);
    }

    static Notification push(String id, String type, String importance, String url) {
        // A single broadcast, then the ten-second wait.
        return push(id, type, importance, url, 1);
    }

    private String raw(String name) {
        // The sound URI is the package plus the numeric raw resource id, and Notification.sound is
        // compared against it as a string.
        return "android.resource://" + app.getPackageName() + "/"
                + app.getResources().getIdentifier(name, "raw", app.getPackageName());
    }

    @Test
    public void aCustomMessageSendsTheReceiptNotifiesAndBeats() {
        signIn("zhangsan", "Zs123456");
        Notification n = push("501", "待办", "0", "/h5/msg/501?accessToken=#accessToken#");
        assertEquals("待办", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Pump P-3 leaks", n.extras.getString(Notification.EXTRA_TEXT));
        // Both are polled together because neither has to have arrived when push returns.
        await("receipt and heartbeat", () -> backend.receipts().contains("10002:501")
                && backend.requests().contains("GET /uc/mobile/heartbeat"));
    }

    @Test
    public void anEndedTokenAtTheHeartbeatGoesToLogin() {
        signIn("zhangsan", "Zs123456");
        User user = UserHelper.getSavedUser();
        // The saved token is replaced with one the backend does not accept, so the heartbeat after
        // the push fails.
        user.getRecord().setAccessToken("ended-token");
        UserHelper.saveUser(user);
        push("502", "通知", "0", "");
        await("the login screen", () -> {
            // Each poll consumes one started intent, so any other activities started first are
            // skipped.
            Intent next = nextStarted();
            return next != null && next.getComponent().getClassName().equals(LoginActivity.class.getName());
        });
    }

    @Test
    public void theSoundFollowsImportanceTypeAndLanguage() {
        signIn("zhangsan", "Zs123456");
        // Rows read lang, type, importance, expected raw sound; a fifth element makes the message
        // broadcast twice.
        String[][] cases = {
                // lang, type, importance, sound
                {"0", "待办", "1", "m_1"}, {"0", "待办", "0", "m_4"}, {"0", "抢单", "", "m_3"},
                {"0", "通知", "0", "m_2"}, {"2", "待辦", "1", "w_1"}, {"2", "待辦", "0", "w_4"},
                {"2", "搶單", "0", "w_3"}, {"1", "待办", "1", "m_2"},
                {"0", "待办", "0", "m_5_multi", "twice"}, {"2", "待辦", "0", "w_5_multi", "twice"},
        };
        for (String[] c : cases) {
            prefs.edit().putInt("lang", Integer.parseInt(c[0])).apply();
            // Only the presence of the fifth column is used; its text is never read.
            Notification n = push("503", c[1], c[2], "", c.length > 4 ? 2 : 1);
            // The whole row is the assertion message, which names the failing case.
            assertEquals(String.join(",", c), raw(c[3]), String.valueOf(n.sound));
        }
        prefs.edit().putBoolean("sound", false).apply(); // a sound chosen in settings: SettingsTest
        // With sound switched off, no sound is set on the notification.
        assertNull(push("505", "抢单", "0", "").sound);
    }

    @Test
    public void aMessageThatIsNoJsonOrHasNoNumericIdStillNotifies() {
        signIn("zhangsan", "Zs123456");
        // Invalid JSON, an empty object and a non-numeric id must each still produce a
        // notification.
        for (String extra : new String[]{"not json", "{}", "{\"id\":\"x\"}"}) {
            assertNotNull(extra, push(extra, 1, 10));
        }
    }

    @Test
    public void aMessageSoonAfterTwoThatRangTogetherIsStillShown() {
        signIn("zhangsan", "Zs123456");
        // Two messages ring together and only 2 s pass, less than the 10 s reset, so the next
        // message arrives before the count is reset.
        push("{\"id\":\"506\"}", 2, 2);
        assertNotNull(push("{\"id\":\"507\"}", 1, 2));
    }
}
