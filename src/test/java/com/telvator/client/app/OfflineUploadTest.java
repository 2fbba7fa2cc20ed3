/*
 * Tests the offline upload service. A photo and a video are kept as rows in the h5_image and
 * h5_videos tables, and the SDK service is started. Connectivity broadcasts then drive the upload,
 * which puts each file on the backend once and removes its row and local files. The tests also
 * cover repeated starts and broadcasts during an upload, and a Wi-Fi-only setting that holds
 * uploads back on mobile data.
 */
package com.telvator.client.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import sdk.webview.fmc.com.fmcsdk.db.DBManager;
import sdk.webview.fmc.com.fmcsdk.db.Record;
import sdk.webview.fmc.com.fmcsdk.manager.FMSdk;
import sdk.webview.fmc.com.fmcsdk.service.UploadImageService;
import sdk.webview.fmc.com.fmcsdk.util.ImageUtils;

public class OfflineUploadTest extends AppTestBase {
    /**
     * Compared byte for byte with what the backend received.
     */
    private final byte[] photo = "photo-bytes".getBytes();
    private final byte[] clip = "clip-bytes".getBytes();
    /**
     * The photo and its thumbnail, set by keepOfflineAndStartService, must both be gone after
     * upload.
     */
    private File image;
    private File thumb;

    /** A photo and a video kept offline as H5Activity keeps them, and the service started as the SDK starts it. */
    private ServiceController<UploadImageService> keepOfflineAndStartService() throws Exception {
        signIn("zhangsan", "Zs123456");
        image = new File(ImageUtils.getH5ImagePath("p1.jpg", app));
        thumb = new File(ImageUtils.getH5ImageThumPath("p1.jpg", app));
        Files.write(image.toPath(), photo);
        // The thumbnail gets the same bytes, since only its removal is checked.
        Files.write(thumb.toPath(), photo);
        File video = new File(appFolder(), "H5video/v1.mp4");
        video.getParentFile().mkdirs();
        Files.write(video.toPath(), clip);
        // The image row stores only the file name, resolved through ImageUtils. The video row
        // stores the full path.
        insert("h5_image", "imageUrl", "p1.jpg", "WO-1");
        insert("h5_videos", "videoLocalUrl", video.getPath(), "WO-2");
        // startServices only records the intent, so the service is built from it and started here
        // with start id 1.
        FMSdk.startServices();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(UploadImageService.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildService(UploadImageService.class, started).create().startCommand(0, 1);
    }

    /**
     * Both rows are owned by a PA_WORKORDER as ROLE_PHOTO. Their differing owner ids let the
     * backend's attachment lists tell the photo from the video.
     */
    private void insert(String table, String field, String value, String ownerId) {
        Record r = new Record(table);
        r.setValue("ownerId", ownerId);
        r.setValue("ownerObject", "PA_WORKORDER");
        r.setValue("ownerType", "ROLE_PHOTO");
        r.setValue(field, value);
        DBManager.getDBManager(app).insert(r);
    }

    /**
     * Only the broadcast carries the state. The ConnectivityManager's active network is left as it
     * was.
     */
    private void connect(int type, boolean connected) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                        : NetworkInfo.DetailedState.DISCONNECTED, type, 0, connected,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        Intent intent = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        intent.putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, info);
        app.sendBroadcast(intent);
        idle();
    }

    /**
     * The rows left in both tables. Zero means every record was uploaded and deleted.
     */
    private int rows() {
        return DBManager.getDBManager(app).getRecords("h5_image", null).size()
                + DBManager.getDBManager(app).getRecords("h5_videos", null).size();
    }

    private void assertUploadedAndRemoved() throws Exception {
        // The attachment and file checks run only after the rows are gone, and each owner must end
        // up with exactly one file.
        await("the offline records uploaded", () -> rows() == 0);
        List<String> photos = backend.attachments("PA_WORKORDER", "WO-1", "ROLE_PHOTO");
        List<String> videos = backend.attachments("PA_WORKORDER", "WO-2", "ROLE_PHOTO");
        assertEquals(1, photos.size());
        assertEquals(1, videos.size());
        assertArrayEquals(photo, backend.fileBytes(photos.get(0)));
        assertArrayEquals(clip, backend.fileBytes(videos.get(0)));
        assertTrue(!image.exists() && !thumb.exists());
    }

    @Test
    public void aConnectionUploadsCommitsAndRemovesTheOfflineRecords() throws Exception {
        keepOfflineAndStartService();
        connect(ConnectivityManager.TYPE_MOBILE, true);
        assertUploadedAndRemoved();
    }

    @Test
    public void eachRecordIsSentOnceThoughTheServiceStartsAgainAndConnectionsRepeatMidUpload() throws Exception {
        // the commits wait, so the records are still in the DB when the second broadcast comes
        CountDownLatch photoCommit = backend.hold("WO-1");
        // Holding both commits on the backend keeps the records in the database while the second
        // start and the second broadcast arrive.
        CountDownLatch videoCommit = backend.hold("WO-2");
        // A second start with start id 2 on the same service.
        keepOfflineAndStartService().startCommand(0, 2);
        connect(ConnectivityManager.TYPE_MOBILE, true);
        connect(ConnectivityManager.TYPE_WIFI, true);
        // Real time passes so the upload threads can reach the held commits. idle then runs what
        // they posted to the main looper.
        Thread.sleep(300);
        idle();
        photoCommit.countDown();
        videoCommit.countDown();
        assertUploadedAndRemoved();
        // Exactly two upload requests, one per record, despite two starts and two connections.
        assertEquals(2, backend.requests().stream().filter(r -> r.contains("/file/upload/upload")).count());
    }

    @Test
    public void wifiOnlyKeepsTheRecordsOffWifiAndUploadsOnWifi() throws Exception {
        // wifi_up true limits uploads to Wi-Fi.
        prefs.edit().putBoolean("wifi_up", true).apply();
        keepOfflineAndStartService();
        // A disconnected Wi-Fi broadcast, then a connected mobile one, must upload nothing.
        connect(ConnectivityManager.TYPE_WIFI, false);
        connect(ConnectivityManager.TYPE_MOBILE, true);
        Thread.sleep(300);
        idle();
        // After the wait, both rows, both image files and an empty attachment list show that
        // nothing was sent.
        assertEquals(2, rows());
        assertTrue(image.exists() && thumb.exists());
        assertTrue(backend.attachments("PA_WORKORDER", "WO-1", "ROLE_PHOTO").isEmpty());
        // A connected Wi-Fi broadcast then lets the upload run.
        connect(ConnectivityManager.TYPE_WIFI, true);
        assertUploadedAndRemoved();
    }
}
