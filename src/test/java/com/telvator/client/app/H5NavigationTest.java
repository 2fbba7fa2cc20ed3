/*
 * Robolectric tests drive the H5 home activity through its JavaScript bridge object and the
 * hardware back key. They check the intents it starts, the last URL its web view loaded, and the
 * players and views of the video and profile screens it opens. Each test opens a Home, calls
 * bridge methods as page script would, then takes the activity started from it to assert on. The
 * media tests register clip info with ShadowMediaPlayer before the activity exists, so the players
 * it creates find their source playable.
 */
package com.telvator.client.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import sdk.webview.fmc.com.fmcsdk.activity.H5Activity;
import sdk.webview.fmc.com.fmcsdk.activity.LoginActivity;
import sdk.webview.fmc.com.fmcsdk.activity.MediaSurfaceActivity;
import sdk.webview.fmc.com.fmcsdk.activity.RtmpVideoActivity;

public class H5NavigationTest extends AppTestBase {

    /**
     * Only a down event is sent, and the assertions below show the activities act on ACTION_DOWN
     * of KEYCODE_BACK without waiting for an up event.
     */
    private static void back(android.app.Activity a) {
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    /** The players the activity creates, with the clip at url ready to play. */
    private static List<ShadowMediaPlayer> players(String url) {
        // The list fills as players are created, so index 0 is the first player and index 1 is the
        // one made by a later refresh.
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // MediaInfo takes a 60000 ms duration and a 0 ms preparation delay, so preparing the clip
        // at url completes at once. This must run before the activity builds its player.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        return players;
    }

    @Test
    public void bridgeDialsReloadsGoesToLoginAndCloses() {
        Home home = Home.open(this);
        // ACTION_DIAL opens the dialer with the number filled in. The assertions check that the
        // tel: URI carries the digits unchanged.
        home.js.callPhone("10086");
        Intent dial = shadowOf(home.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());
        home.js.gotoIndex();
        // gotoIndex reloads the URL the activity was started with under the h5_url extra.
        assertEquals(home.activity.getIntent().getStringExtra("h5_url"), home.page());
        home.js.gotoLogin();
        assertEquals(LoginActivity.class.getName(), shadowOf(home.activity).getNextStartedActivity()
                .getComponent().getClassName());
        home.js.back();
        assertTrue(home.activity.isFinishing());
    }

    @Test
    public void backKeyTellsThePageAndTwoQuickPressesAskToExit() {
        Home home = Home.open(this);
        // Two presses with no time passing between them bring up the exit dialog. idle lets the
        // dialog show.
        back(home.activity);
        back(home.activity);
        idle();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // The page is reset to about:blank so that the later assertion can only pass if the back
        // press itself loaded the callback.
        home.web.loadUrl("about:blank");
        back(home.activity);
        // A single press does not reach the page at once, which keeps it apart from the first half
        // of a double press.
        assertEquals("about:blank", home.page());
        // 310 ms of main-looper time lets the deferred onNativeGoBack call run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(310));
        assertEquals("javascript:onNativeGoBack()", home.page());
    }

    @Test
    public void rtmpStreamPlaysGoesFullScreenAndBackAndRefreshes() throws Exception {
        String url = backend.baseUrl() + "/live/cam1.m3u8";
        List<ShadowMediaPlayer> players = players(url);
        Home home = Home.open(this);
        home.js.openRtmpVideoActivity("1", "Gate", "dome", "Hall A", "1", url);
        RtmpVideoActivity video = (RtmpVideoActivity) follow(home.activity);
        idle();
        // The first player started, and its data source is the stream URL that the bridge passed
        // in.
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        assertEquals(DataSource.toDataSource(url), players.get(0).getDataSource());
        // iv_screen switches to full screen by requesting landscape. The back press after it
        // returns to portrait with the title bar shown instead of finishing.
        find(video, R.id.iv_screen).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, video.getRequestedOrientation());
        back(video);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, video.getRequestedOrientation());
        assertEquals(View.VISIBLE, find(video, R.id.titlebar).getVisibility());
        // The iv_update refresh releases the first player, which reaches END, and creates a second
        // player that starts.
        find(video, R.id.iv_update).performClick();
        idle();
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(1).getState());
        // In portrait, back finishes the activity.
        back(video);
        assertTrue(video.isFinishing());
    }

    @Test
    public void volumeKeysOnTheStreamAreLeftToTheSystem() throws Exception {
        Home home = Home.open(this);
        home.js.openRtmpVideoActivity("1", "Gate", "dome", "Hall A", "1", backend.baseUrl() + "/live/cam1.m3u8");
        RtmpVideoActivity video = (RtmpVideoActivity) follow(home.activity);
        // false from dispatchKeyEvent means the activity did not consume volume up, so the system
        // still gets it.
        assertFalse(video.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
    }

    @Test
    public void smallVideoPlaysTheClip() throws Exception {
        String url = backend.baseUrl() + "/file/download/clip.mp4";
        List<ShadowMediaPlayer> players = players(url);
        Home home = Home.open(this);
        home.js.openSmallVideo(url);
        MediaSurfaceActivity video = (MediaSurfaceActivity) follow(home.activity);
        // Robolectric gives the SurfaceView no real surface, so the test calls surfaceCreated on
        // each registered callback itself. Playback begins only after that call.
        SurfaceView surface = find(video, R.id.media_surface);
        shadowOf(surface).getFakeSurfaceHolder().getCallbacks()
                .forEach(c -> c.surfaceCreated(surface.getHolder()));
        idle();
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        // The loading view is hidden once the player has started.
        assertEquals(View.GONE, find(video, R.id.media_loading).getVisibility());
    }

    @Test
    public void profileHiddenEntryOpensTheTestAddressMode() throws Exception {
        Home home = Home.open(this);
        home.js.openPresionInfoActivity();
        android.app.Activity profile = follow(home.activity);
        // One click on rl_post_flag followed by 16 alternating name and department clicks makes
        // the hidden test_url entry visible.
        find(profile, R.id.rl_post_flag).performClick();
        for (int i = 0; i < 16; i++) {
            find(profile, R.id.rl_name).performClick();
            find(profile, R.id.rl_department_flag).performClick();
        }
        View entry = find(profile, R.id.test_url);
        assertEquals(View.VISIBLE, entry.getVisibility());
        entry.performClick();
        // The entry opens another H5Activity in test address mode.
        Home test = new Home((H5Activity) follow(profile));
        String typed = backend.baseUrl() + "/h5/test/";
        ((EditText) find(test.activity, R.id.edittext_search)).setText(typed);
        // Search loads the typed address into the web view.
        find(test.activity, R.id.bt_search).performClick();
        assertEquals(typed, test.page());
        // Save stores the address under the h5_test preference.
        find(test.activity, R.id.bt_save).performClick();
        assertEquals(typed, prefs.getString("h5_test", ""));
        // After finishing and reopening from the same entry, the search field is prefilled with
        // the saved address and searching loads it again.
        test.activity.finish();
        entry.performClick();
        Home again = new Home((H5Activity) follow(profile));
        assertEquals(typed, ((EditText) find(again.activity, R.id.edittext_search)).getText().toString());
        find(again.activity, R.id.bt_search).performClick();
        assertEquals(typed, again.page());
    }
}
