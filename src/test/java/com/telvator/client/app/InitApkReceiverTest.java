/*
 * Checks that the package-replaced receiver deletes APKs downloaded into the app folder only when
 * the replaced package is this app.
 */
package com.telvator.client.app;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.telvator.client.app.receiver.InitApkBroadCastReceiver;

import org.junit.Test;

import java.io.File;

public class InitApkReceiverTest extends AppTestBase {

    // as the system delivers it (Robolectric's manifest receivers ignore the filter's data scheme)
    private void replaced(String pkg) {
        // The package name travels in the intent's data as a package: URI.
        new InitApkBroadCastReceiver().onReceive(app,
                new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:" + pkg)));
    }

    @Test
    public void replacingThisAppDeletesTheDownloadedApks() throws Exception {
        File apk = new File(appFolder(), "apk/fms_20270101090000.apk");
        apk.getParentFile().mkdirs();
        assertTrue(apk.createNewFile());
        // Replacing another package leaves the file in place.
        replaced("com.example.other");
        assertTrue(apk.exists());
        replaced(app.getPackageName());
        assertFalse(apk.exists());
    }
}
