/*
 * Two screens: feedback refuses an empty message, then sends the trimmed text to the backend and
 * finishes; the about screen shows the formatted version and loads its background from a saved
 * image file named in preferences.
 */
package com.telvator.client.app;

import static org.junit.Assert.*;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import sdk.webview.fmc.com.fmcsdk.activity.AboutActivity;
import sdk.webview.fmc.com.fmcsdk.activity.FeedBackActivity;
import sdk.webview.fmc.com.fmcsdk.util.ImageUtils;

/** Feedback and about. */
public class FeedBackAboutTest extends AppTestBase {

    @Test
    public void feedbackRefusesEmptyTextThenSendsItAndCloses() {
        signIn("zhangsan", "Zs123456");
        FeedBackActivity f = start(FeedBackActivity.class, new Intent(app, FeedBackActivity.class));
        find(f, R.id.submit).performClick();
        // With no text, submit only shows this toast and sends nothing.
        assertEquals(f.getString(R.string.input_feed_back), ShadowToast.getTextOfLatestToast());
        ((EditText) find(f, R.id.text)).setText("  The pump list loads slowly  ");
        find(f, R.id.submit).performClick();
        // The activity finishes after the server's answer, which arrives on another thread.
        await("the feedback sent", f::isFinishing);
        // The surrounding spaces are trimmed before sending, and exactly one feedback reached the
        // server.
        assertEquals(Collections.singletonList("The pump list loads slowly"), backend.feedback());
    }

    @Test
    public void aboutShowsVersionBuildStampAndTheSavedImage() throws Exception {
        // Writes a 360 by 200 JPEG at the path ImageUtils gives for that image name.
        Files.write(new File(ImageUtils.getImagePath("fms_AboutBG", app)).toPath(), ProfileTest.jpeg(360, 200));
        // The AboutBG preference names the file that the about screen loads.
        prefs.edit().putString("AboutBG", "fms_AboutBG").apply();
        AboutActivity a = start(AboutActivity.class, new Intent(app, AboutActivity.class));
        // The version string is filled with the version name and the build stamp.
        assertEquals(a.getString(R.string.version, "1.0", "20261201120000"),
                ((TextView) find(a, R.id.about_version)).getText().toString());
        ImageView image = find(a, R.id.iv_about);
        // A width of 360 shows the bitmap came from the saved file.
        assertEquals(360, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
    }
}
