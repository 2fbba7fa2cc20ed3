/*
 * Opens the H5 home with a chosen local FMC_VERSION_TIME and waits until the backend has received
 * GET /uc/mobile/getNewVersion. It then checks two effects: whether apk/fms_20270101090000.apk
 * exists under the app folder, and whether the latest dialog shows the update_message text.
 */
package com.telvator.client.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;

import sdk.webview.fmc.com.fmcsdk.activity.H5Activity;

/** The server's versionId (20270101090000) against the app's FMC_VERSION_TIME, as the H5 home checks it
 * (a newer one downloaded and offered: H5HomeTest). */
public class VersionCheckTest extends AppTestBase {
    /**
     * Named from "fms" and the server's version; a file already at this path counts as downloaded
     * in the first test.
     */
    private final File apk = new File(appFolder(), "apk/fms_20270101090000.apk");

    private void openHome(String localVersion) {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        prefs.edit().putString("FMC_VERSION_TIME", localVersion).apply();
        String token = signIn("zhangsan", "Zs123456");
        start(H5Activity.class, new Intent(app, H5Activity.class).putExtra("h5_title", "")
                .putExtra("h5_url", backend.baseUrl() + "/h5/mytask/?accessToken=" + token));
        await("the version check", () -> backend.requests().contains("GET /uc/mobile/getNewVersion"));
    }

    private boolean updateOffered() {
        Dialog d = ShadowDialog.getLatestDialog();
        // d is null when no dialog has been shown, and other dialogs may lack tv_message; both
        // count as not offered.
        TextView message = d == null ? null : d.findViewById(R.id.tv_message);
        return message != null && message.getText().toString().equals(app.getString(R.string.update_message));
    }

    @Test
    public void anAlreadyDownloadedNewerVersionIsOfferedWithoutDownloading() throws Exception {
        apk.getParentFile().mkdirs();
        Files.write(apk.toPath(), "kept".getBytes());
        openHome("20261201120000");
        await("the update dialog", this::updateOffered);
        // The file still holds "kept", so it was offered as it was and not downloaded again.
        assertArrayEquals("kept".getBytes(), Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void theSameVersionDownloadsNothing() throws Exception {
        openHome("20270101090000");
        // There is nothing to await in the negative case, so a fixed 300 ms pause and idle() give
        // any download or dialog a chance to appear first.
        Thread.sleep(300);
        idle();
        assertFalse(apk.exists() || updateOffered());
    }
}
