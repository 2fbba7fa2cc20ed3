/*
 * Calls JsInterface.takePhoto on the H5 home the way a page would, then plays each screen it
 * starts. CameraActivity is given a JPEG, ImageEditActivity is closed by a button or a key, and
 * RecordVideoActivity returns a file path. Each result is fed back to H5Activity through
 * receiveResult. The outcome is read from three places: the last javascript: URL the WebView
 * loaded, carrying the page callback and its JSON; the backend's stored files and request log; and
 * the h5_image and h5_videos tables read through DBManager. The arguments vary between six and
 * twelve.
 */
package com.telvator.client.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.imageio.ImageIO;

import sdk.webview.fmc.com.fmcsdk.activity.CameraActivity;
import sdk.webview.fmc.com.fmcsdk.activity.H5Activity;
import sdk.webview.fmc.com.fmcsdk.activity.ImageEditActivity;
import sdk.webview.fmc.com.fmcsdk.activity.RecordVideoActivity;
import sdk.webview.fmc.com.fmcsdk.db.DBManager;
import sdk.webview.fmc.com.fmcsdk.db.Record;
import sdk.webview.fmc.com.fmcsdk.h5.JsInterface;
import sdk.webview.fmc.com.fmcsdk.view.AvatarSelectDialog;
import sdk.webview.fmc.com.fmcsdk.view.ShowMediaDialog;

public class TakePhotoTest extends AppTestBase {
    private H5Activity h5;
    private WebView web;
    private JsInterface js;

    @Before
    public void openHome() {
        // Granted before each test so takePhoto goes straight to its screens; the permission test
        // denies CAMERA again to reach the request path.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Home home = Home.open(this);
        h5 = home.activity;
        web = home.web;
        js = home.js;
    }

    private String page() {
        // The page's answers arrive as javascript: URLs loaded into the WebView, so the last
        // loaded URL holds the latest callback.
        return shadowOf(web).getLastLoadedUrl();
    }

    /** The screen H5Activity started for a result, as its intent. */
    private Intent started(Class<?> cls) {
        // Takes the next activity started for a result and fails if it is another screen. The
        // returned intent is later passed to receiveResult so the answer matches that request.
        Intent intent = shadowOf(h5).getNextStartedActivityForResult().intent;
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The camera saves a picture, the edit screen closes by the key given (0: complete); both results go back. */
    private File shoot(int key) throws Exception {
        Intent camIntent = started(CameraActivity.class);
        CameraActivity camera = start(CameraActivity.class, camIntent);
        BufferedImage img = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", jpeg);
        // A blank 320x240 image encoded as JPEG is handed to savePicture directly, as if the
        // camera had taken it.
        camera.savePicture(jpeg.toByteArray());
        // The camera's result code goes back with no data intent. H5Activity then starts the edit
        // screen, which started() checks next.
        shadowOf(h5).receiveResult(camIntent, shadowOf(camera).getResultCode(), null);
        Intent editIntent = started(ImageEditActivity.class);
        ImageEditActivity edit = start(ImageEditActivity.class, editIntent);
        if (key == 0) {
            find(edit, R.id.ok_btn).performClick();
        } else {
            // Any other key is sent as a key press, for example KEYCODE_BACK in the discard test.
            edit.onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key));
        }
        assertTrue(edit.isFinishing());
        shadowOf(h5).receiveResult(editIntent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        // The photo is looked up under h5image in the app folder, by the imagename extra that
        // H5Activity gave the camera.
        return new File(appFolder(), "h5image/" + camIntent.getStringExtra("imagename"));
    }

    private JSONObject pageJson(String callback) {
        await("the page's " + callback, () -> page().startsWith("javascript:" + callback + "('"));
        // Drops "javascript:" (11 characters), the callback name and "('" from the front, which is
        // 13 plus the name's length, and "')" from the end. Example:
        // javascript:onPhoto('{"code":"2"}') gives {"code":"2"}.
        return JSON.parseObject(page().substring(callback.length() + 13, page().length() - 2));
    }

    private List<Record> rows(String table) {
        return DBManager.getDBManager(app).getRecords(table, null);
    }

    @Test
    public void photoIsTakenEditedUploadedAndThePageGetsTheStoredFile() throws Exception {
        // Type 2 with six arguments: once editing completes the photo is uploaded.
        js.takePhoto("2", "9", "WO_ORDER", "WO_PHOTO", "77", "onPhoto");
        File photo = shoot(0);
        JSONObject answer = pageJson("onPhoto");
        String id = answer.getJSONArray("record").getJSONObject(0).getString("id");
        byte[] stored = backend.fileBytes(id);
        // The backend keeps the upload under the id the page received. A second byte of 0xD8
        // matches the JPEG start marker FF D8, so a JPEG arrived.
        assertEquals(0xd8, stored[1] & 0xff);
        assertTrue(answer.getJSONArray("record").getJSONObject(0).getString("url").endsWith(".jpg"));
        // After a successful upload the local file is gone and no row waits in h5_image.
        assertFalse(photo.exists());
        assertTrue(rows("h5_image").isEmpty());
    }

    @Test
    public void typeOneHandsThePageTheThumbnailInBase64() throws Exception {
        // Type 1 with eight arguments: the page gets base64 of the thumbnail file thum_<name> next
        // to the photo, and nothing is uploaded.
        js.takePhoto("1", "9", "WO_ORDER", "WO_PHOTO", "77", "onPhoto", "true", "onEdited");
        File photo = shoot(0);
        JSONObject answer = pageJson("onPhoto");
        File thumb = new File(photo.getParentFile(), "thum_" + photo.getName());
        assertArrayEquals(Files.readAllBytes(thumb.toPath()),
                Base64.decode(answer.getJSONArray("data").getJSONObject(0).getString("content"), Base64.DEFAULT));
        // The request log is searched through its string form, so any request whose text contains
        // "upload" fails the test.
        assertFalse(backend.requests().toString().contains("upload"));
    }

    @Test
    public void offlineOrWifiOnlyOnMobileDataTheImageIsKeptInTheDb() throws Exception {
        // With wifi_up true and the connection this test starts with, the photo is not sent, and
        // code 2 tells the page it was kept.
        prefs.edit().putBoolean("wifi_up", true).apply();
        js.takePhoto("2", "9", "WO_ORDER", "WO_PHOTO", "77", "onPhoto", "true");
        File onMobile = shoot(0);
        assertEquals("2", pageJson("onPhoto").getString("code"));
        // A null active network makes the second photo go the same way as the first.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        js.takePhoto("2", "9", "WO_ORDER", "WO_PHOTO", "78", "offPhoto", "true");
        File offline = shoot(0);
        assertEquals("2", pageJson("offPhoto").getString("code"));
        List<Record> kept = rows("h5_image");
        assertEquals(2, kept.size());
        // The test expects rows in the order the photos were taken. The second row carries ownerId
        // from the fifth argument (78) and ownerObject from the third.
        assertEquals(onMobile.getName(), kept.get(0).getString("imageUrl"));
        assertEquals("78", kept.get(1).getString("ownerId"));
        assertEquals("WO_ORDER", kept.get(1).getString("ownerObject"));
        // The kept photo stays on disk, unlike the uploaded case.
        assertTrue(offline.exists());
        assertFalse(backend.requests().toString().contains("upload"));
    }

    @Test
    public void backFromTheEditRemovesThePhotoAndNothingIsSent() throws Exception {
        js.takePhoto("2", "9", "WO_ORDER", "WO_PHOTO", "77", "onPhoto", "true", "onEdited", "0");
        // Nine arguments ending in "0", then the back key on the edit screen. The photo file is
        // removed, no onPhoto callback reaches the page and no row is stored.
        File dropped = shoot(KeyEvent.KEYCODE_BACK);
        idle();
        assertFalse(dropped.exists());
        assertFalse(page().contains("onPhoto"));
        assertTrue(rows("h5_image").isEmpty());
    }

    @Test
    public void openAlbumOffersCameraOrAlbum() {
        // A ninth argument of "1" shows AvatarSelectDialog instead of opening the camera. Its
        // album row starts an ACTION_PICK for any image type.
        js.takePhoto("2", "9", "WO_ORDER", "WO_PHOTO", "77", "onPhoto", "true", "onEdited", "1");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AvatarSelectDialog);
        dialog.findViewById(R.id.rl_select_album).performClick();
        Intent pick = shadowOf(h5).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());
    }

    @Test
    public void aPickedImageWithoutAFilePathOpensNothing() {
        js.takePhoto("2", "9", "WO_ORDER", "WO_PHOTO", "77", "onPhoto", "true", "onEdited", "1");
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_select_album).performClick();
        Intent pick = shadowOf(h5).getNextStartedActivityForResult().intent;
        // The queue is cleared so that the null check below can only see a screen started while
        // handling the picked result. A content URI from the picker has no file path, and no edit
        // screen follows.
        shadowOf(h5).clearNextStartedActivities();
        shadowOf(h5).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/picker/0/1")));
        assertNull(shadowOf(h5).getNextStartedActivityForResult());
    }

    /** Answers the home's last permission request: all granted. */
    private void grantAsked() {
        ShadowActivity.PermissionsRequest asked = shadowOf(h5).getLastRequestedPermission();
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        // new int[n] is all zeros, which is PERMISSION_GRANTED for every requested permission, as
        // the system would answer.
        h5.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
    }

    @Test
    public void grantedPermissionsGoOnToTheCameraOrTheMediaChoice() {
        // CAMERA is denied before each call so takePhoto must ask first. After the grant, the
        // six-argument call goes on to the camera.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        js.takePhoto("2", "9", "WO_ORDER", "WO_PHOTO", "77", "onPhoto");
        grantAsked();
        started(CameraActivity.class);
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        // The twelve-argument WO_VIDEO call goes on to ShowMediaDialog after the grant.
        js.takePhoto("2", "9", "WO_ORDER", "WO_VIDEO", "77", "onPhoto", "true", "onEdited", "0", "onVideo", "1", "0");
        grantAsked();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShowMediaDialog);
    }

    private Intent recordVideo(String callback) throws Exception {
        // Twelve arguments, where the tenth names the video callback. With these values the media
        // dialog hides the album and video-choice rows, leaving only recording.
        js.takePhoto("2", "9", "WO_ORDER", "WO_VIDEO", "77", "onPhoto", "true", "onEdited", "0", callback, "1", "0");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ShowMediaDialog);
        assertEquals(View.GONE, dialog.findViewById(R.id.rl_select_album).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.rl_select_video).getVisibility());
        dialog.findViewById(R.id.rl_record_video).performClick();
        Intent recording = started(RecordVideoActivity.class);
        return recording;
    }

    private String videoFile(String duration) throws Exception {
        File video = new File(appFolder(), "H5video/v" + duration + ".mp4");
        video.getParentFile().mkdirs();
        // A 16-byte file that starts with an MP4 ftyp box.
        Files.write(video.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2', 0, 0, 0, 0});
        // Its duration in milliseconds is registered with Robolectric's metadata shadow, so the
        // app reads the given length without decoding. The name carries it, for example v5000.mp4
        // for five seconds.
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, duration);
        return video.getPath();
    }

    @Test
    public void twelveArgumentsOfferTheRecordingAndTheVideoIsUploaded() throws Exception {
        Intent recording = recordVideo("onVideo");
        String path = videoFile("5000");
        // Sent with result code 0 (RESULT_CANCELED), yet the video is still handled, so the path
        // in the RECORD_VIDEO_OK extra is what counts.
        shadowOf(h5).receiveResult(recording, 0, new Intent().putExtra("RECORD_VIDEO_OK", path));
        JSONObject answer = pageJson("onVideo");
        assertEquals(path, answer.getString("localUrl"));
        // The backend's copy under the returned id matches the recorded file byte for byte.
        assertArrayEquals(Files.readAllBytes(new File(path).toPath()), backend.fileBytes(answer.getString("id")));
    }

    @Test
    public void videoWhoseDurationCannotBeReadIsUploaded() throws Exception {
        Intent recording = recordVideo("onVideo");
        String path = videoFile("1");
        // reset drops the registered duration, so the retriever has none for this file, and the
        // video is uploaded anyway.
        ShadowMediaMetadataRetriever.reset();
        shadowOf(h5).receiveResult(recording, 0, new Intent().putExtra("RECORD_VIDEO_OK", path));
        assertEquals(path, pageJson("onVideo").getString("localUrl"));
    }

    @Test
    public void videoOfElevenSecondsIsRefusedAndAFailedUploadKeepsItInTheDb() throws Exception {
        Intent recording = recordVideo("onVideo");
        shadowOf(h5).receiveResult(recording, 0, new Intent().putExtra("RECORD_VIDEO_OK", videoFile("11000")));
        // At 11000 ms the video_long_time toast appears and no h5_videos row is written. 10999 ms
        // is accepted below, so the limit lies between the two.
        assertTrue(ShadowToast.showedToast(h5.getString(R.string.video_long_time)));
        assertTrue(rows("h5_videos").isEmpty());
        backend.stop();
        recording = recordVideo("onVideo");
        String path = videoFile("10999");
        shadowOf(h5).receiveResult(recording, 0, new Intent().putExtra("RECORD_VIDEO_OK", path));
        // With the backend stopped the upload fails. The page gets id -1, and one row keeps the
        // local path and the owner type from the fourth argument.
        assertEquals("-1", pageJson("onVideo").getString("id"));
        List<Record> kept = rows("h5_videos");
        assertEquals(1, kept.size());
        assertEquals(path, kept.get(0).getString("videoLocalUrl"));
        assertEquals("WO_VIDEO", kept.get(0).getString("ownerType"));
    }
}
