/*
 * Calls the page bridge (JsInterface) of the opened home directly and checks its effects. A
 * download is confirmed in a dialog and saved under H5file. An offline image is stored in the
 * h5_image table and on disk, then removed by its timestamp. Flags go to preferences and page logs
 * go to the log folder. Page data is kept per key. Answers to the page come back as javascript:
 * URLs loaded in the WebView, read through Home.page.
 */
package com.telvator.client.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Base64;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import sdk.webview.fmc.com.fmcsdk.db.DBManager;
import sdk.webview.fmc.com.fmcsdk.db.Record;

public class H5DataTest extends AppTestBase {

    @Test
    public void downloadFileAsksThenSavesTheServersFileInTheH5FileFolder() throws Exception {
        byte[] bytes = "inspection manual".getBytes(StandardCharsets.UTF_8);
        // putFile returns the server path that the bridge is then given to download.
        String path = backend.putFile("manual.pdf", bytes);
        Home home = Home.open(this);
        // The expected size is passed as a string.
        home.js.downloadFile("manual.pdf", path, String.valueOf(bytes.length));
        idle();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ask.isShowing());
        // Nothing is downloaded until the positive button confirms.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        File saved = new File(appFolder(), "H5file/manual.pdf");
        // The file is written on another thread, so its length is polled until it matches.
        await("the download", () -> saved.length() == bytes.length);
        assertArrayEquals(bytes, Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void offlineImageIsKeptInTheDbAndDeletedWithItsFile() throws Exception {
        Home home = Home.open(this);
        byte[] jpeg = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 1, 2, 3, (byte) 0xFF, (byte) 0xD9};
        String base64 = Base64.encodeToString(jpeg, Base64.NO_WRAP);
        // The arguments are the owner object, owner id and owner type, which land in the
        // ownerObject, ownerId and ownerType columns checked below.
        home.js.getBasePicture("order", "42", "photo", base64);
        List<Record> rows = DBManager.getDBManager(app).getRecords("h5_image", "ownerId=?", "42");
        assertEquals(1, rows.size());
        assertEquals("order", rows.get(0).getString("ownerObject"));
        assertEquals("photo", rows.get(0).getString("ownerType"));
        // The imageUrl column holds the file name relative to the h5image folder.
        File image = new File(appFolder(), "h5image/" + rows.get(0).getString("imageUrl"));
        assertArrayEquals(jpeg, Files.readAllBytes(image.toPath()));
        // The row is found again by its timeStamp column, and deleting it also removes the image
        // file.
        home.js.delPhoto(rows.get(0).getString("timeStamp"));
        assertTrue(DBManager.getDBManager(app).getRecords("h5_image", null).isEmpty());
        assertFalse(image.exists());
    }

    @Test
    public void flagsGoToPreferencesAndThePagesLogToTheLogFolder() throws Exception {
        Home home = Home.open(this);
        home.js.uploadedOfflineData("1");
        home.js.setAvatarAuth("1");
        assertEquals("1", prefs.getString("uploadedOfflineData", ""));
        assertEquals("1", prefs.getString("ISSHOWAVATAR", ""));
        home.js.saveH5DebugLog("error", "page failed at step 3");
        // The log file's name is not asserted, so every file in the folder is read and joined.
        File[] logs = new File(appFolder(), "log").listFiles();
        StringBuilder text = new StringBuilder();
        for (File log : logs) {
            text.append(new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8));
        }
        // The joined log text is the failure message, so a failing run shows what was written.
        assertTrue(text.toString(), text.toString().contains("page failed at step 3"));
    }

    @Test
    public void pageDataComesBackUnderItsKeyUntilDeleted() {
        Home home = Home.open(this);
        home.js.saveH5DataToLocal("draft", "{\"room\":\"B2\"}", "saved");
        // The save callback is named by the page and receives 'true'.
        assertEquals("javascript:saved('true')", home.page());
        home.js.getH5DataForLocal("draft", "u-1", "loaded");
        // The id passed in is echoed as the first argument, before the stored JSON.
        assertEquals("javascript:loaded('u-1','{\"room\":\"B2\"}')", home.page());
        home.js.deleteH5DataForLocal("draft");
        home.js.getH5DataForLocal("draft", "u-2", "loaded");
        // After deletion the same key yields an empty string.
        assertEquals("javascript:loaded('u-2','')", home.page());
    }
}
