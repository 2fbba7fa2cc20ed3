/*
 * Checks app start-up from the launcher intent. FristActivity finishes itself and forwards to the
 * login screen, or to WelcomeActivity once a user has signed in. WelcomeActivity shows the image
 * saved under StartBG and, at least two seconds later, opens the H5 home when signed in and the
 * login screen otherwise. launch asserts that the first screen is finishing and returns the class
 * name of the next started activity.
 */
package com.telvator.client.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.telvator.client.app.activity.FristActivity;
import com.telvator.client.app.activity.WelcomeActivity;

import org.junit.Test;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import sdk.webview.fmc.com.fmcsdk.activity.H5Activity;
import sdk.webview.fmc.com.fmcsdk.activity.LoginActivity;
import sdk.webview.fmc.com.fmcsdk.util.ImageUtils;
import sdk.webview.fmc.com.fmcsdk.util.UserHelper;

public class StartTest extends AppTestBase {

    private String launch() {
        // The launcher activity is resolved from the package's manifest rather than named, so the
        // manifest entry is tested too.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity first = start(FristActivity.class, launcher);
        assertTrue(first.isFinishing());
        return nextStarted().getComponent().getClassName();
    }

    @Test
    public void launcherWritesDefaultSwitchesAndOpensLoginFirstThenSplash() {
        // FMApplication handed the manifest meta-data to FMSdk.standard
        assertTrue(prefs.getBoolean("standard", false));
        assertEquals("fms", prefs.getString("APP_NAME", ""));
        assertEquals("20261201120000", prefs.getString("FMC_VERSION_TIME", ""));
        // sound is set to false before the first launch and is still false afterwards, so existing
        // values are kept. vibrate, wifi_up and open_offLine_mode take their defaults.
        prefs.edit().putBoolean("sound", false).apply();
        assertEquals(LoginActivity.class.getName(), launch());
        assertFalse(prefs.getBoolean("sound", true));
        assertTrue(prefs.getBoolean("vibrate", false));
        assertFalse(prefs.getBoolean("wifi_up", true));
        assertFalse(prefs.getBoolean("open_offLine_mode", true));
        signIn("zhangsan", "Zs123456");
        // After sign-in the same launcher intent leads to the splash instead of login.
        assertEquals(WelcomeActivity.class.getName(), launch());
    }

    @Test
    public void splashShowsTheStartImageThenOpensHomeWhenSignedInElseLogin() throws Exception {
        File image = new File(ImageUtils.getImagePath("s_StartBG", app));
        // A 37x23 PNG is written at the path ImageUtils gives for the name saved under StartBG, so
        // a width of 37 read back can only come from this file.
        ImageIO.write(new BufferedImage(37, 23, BufferedImage.TYPE_INT_RGB), "png", image);
        prefs.edit().putString("StartBG", "s_StartBG").apply();
        long begin = System.nanoTime();
        WelcomeActivity splash = start(WelcomeActivity.class, new Intent(app, WelcomeActivity.class));
        ImageView shown = find(splash, R.id.imageView1);
        assertEquals(37, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());
        await("the login screen", () -> shadowOf(app).peekNextStartedActivity() != null);
        // Measured from before the splash was started: at least 2_000_000_000 ns, that is two
        // seconds, pass before the next screen is opened.
        assertTrue(System.nanoTime() - begin >= 2_000_000_000L);
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());

        // In the second half the user is signed in, so the splash opens H5Activity with that token
        // in h5_url.
        String token = signIn("zhangsan", "Zs123456");
        start(WelcomeActivity.class, new Intent(app, WelcomeActivity.class));
        await("the H5 home", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent home = nextStarted();
        assertEquals(H5Activity.class.getName(), home.getComponent().getClassName());
        assertEquals(backend.baseUrl() + "/h5/mytask/?accessToken=" + token, home.getStringExtra("h5_url"));
    }
}
