/*
 * Tests what tapping a push notification does. With the H5 home open, a tap marks the message read
 * on the backend and opens either the message link or the "my messages" page. With the app closed,
 * a tap launches FristActivity, whose welcome step opens the message link once before later
 * launches go to the plain home.
 */
package com.telvator.client.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.Intent;

import com.telvator.client.app.activity.FristActivity;
import com.telvator.client.app.activity.WelcomeActivity;

import org.junit.Test;

import sdk.webview.fmc.com.fmcsdk.activity.H5Activity;

public class NotificationTapTest extends AppTestBase {

    /**
     * Sending the content intent and idling lets the started activity be recorded before it is
     * read.
     */
    private void tap(Notification n) throws Exception {
        n.contentIntent.send();
        idle();
    }

    /**
     * The home page URL, with its trailing slash, as the later launch opens it.
     */
    private String home(String token) {
        return backend.baseUrl() + "/h5/mytask/?accessToken=" + token;
    }

    @Test
    public void withTheAppOpenATapMarksReadAndOpensTheMessageOrMyMessages() throws Exception {
        String token = signIn("zhangsan", "Zs123456");
        start(H5Activity.class, new Intent(app, H5Activity.class).putExtra("h5_title", "").putExtra("h5_url", home(token)));
        // Discards any start already queued, so later reads see only what each tap starts.
        nextStarted();
        // With an empty link, the tap opens my messages: the home URL without its trailing slash
        // and with "#/myMessage" appended.
        tap(PushTest.push("601", "通知", "0", ""));
        await("the read mark", () -> backend.reads().contains("10002:601"));
        Intent page = nextStarted();
        assertEquals(H5Activity.class.getName(), page.getComponent().getClassName());
        assertEquals(backend.baseUrl() + "/h5/mytask?accessToken=" + token + "#/myMessage",
                page.getStringExtra("h5_url"));

        // The #accessToken# placeholder is replaced with the signed-in token, and a relative link
        // gets the backend base URL in front.
        tap(PushTest.push("602", "通知", "0", "/h5/msg/602?accessToken=#accessToken#"));
        assertEquals(backend.baseUrl() + "/h5/msg/602?accessToken=" + token, nextStarted().getStringExtra("h5_url"));
        // A relative link without the placeholder only gets the base URL in front. An absolute
        // link is kept as it is.
        tap(PushTest.push("603", "通知", "0", "/h5/msg/603"));
        assertEquals(backend.baseUrl() + "/h5/msg/603", nextStarted().getStringExtra("h5_url"));
        tap(PushTest.push("604", "通知", "0", backend.baseUrl() + "/h5/msg/604"));
        assertEquals(backend.baseUrl() + "/h5/msg/604", nextStarted().getStringExtra("h5_url"));
        // An empty message id still opens an H5Activity.
        tap(PushTest.push("", "通知", "0", ""));
        assertEquals(H5Activity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void withTheAppClosedATapStartsTheAppWhoseHomeOpensTheMessageOnce() throws Exception {
        String token = signIn("zhangsan", "Zs123456");
        tap(PushTest.push("603", "通知", "0", "/h5/msg/603?accessToken=#accessToken#"));
        Intent launch = nextStarted();
        assertEquals(FristActivity.class.getName(), launch.getComponent().getClassName());
        // The welcome activity is the one FristActivity starts.
        Activity welcome = follow(start(FristActivity.class, launch));
        await("the H5 home", () -> shadowOf(welcome).peekNextStartedActivity() != null);
        assertEquals(backend.baseUrl() + "/h5/msg/603?accessToken=" + token,
                shadowOf(welcome).getNextStartedActivity().getStringExtra("h5_url"));
        await("the read mark", () -> backend.reads().contains("10002:603"));

        // A second launch opens the plain home URL, so the message link is used only once.
        Activity again = start(WelcomeActivity.class, new Intent(app, WelcomeActivity.class));
        await("the H5 home again", () -> shadowOf(again).peekNextStartedActivity() != null);
        assertEquals(home(token), shadowOf(again).getNextStartedActivity().getStringExtra("h5_url"));
    }
}
