/*
 * Drives the profile screen through Robolectric against the test backend, and checks what reaches
 * the server and the saved user. Each test signs in and starts the screen through open(), so the
 * server and preferences hold the account before the activity reads them. The type helper opens a
 * row's edit dialog, fills it and confirms, then returns the dialog so a test can see whether a
 * refused value kept it open. The avatar test feeds camera, album and crop results back by hand,
 * writing the JPEG files those results point at. The logout test holds one upload on the backend
 * to check that sign-out waits for every offline image.
 */
package com.telvator.client.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import sdk.webview.fmc.com.fmcsdk.activity.H5Activity;
import sdk.webview.fmc.com.fmcsdk.activity.LoginActivity;
import sdk.webview.fmc.com.fmcsdk.activity.PresionInfoActivity;
import sdk.webview.fmc.com.fmcsdk.db.DBManager;
import sdk.webview.fmc.com.fmcsdk.db.Record;
import sdk.webview.fmc.com.fmcsdk.util.ImageUtils;
import sdk.webview.fmc.com.fmcsdk.util.UserHelper;
import sdk.webview.fmc.com.fmcsdk.util.Utility;

/** The profile, and the checks of phone and e-mail. */
public class ProfileTest extends AppTestBase {

    /**
     * Signs in as admin so the backend and saved user hold the account the assertions expect.
     */
    private PresionInfoActivity open() {
        signIn("admin", "admin123");
        // Written before start() so the avatar setting is already in place when the screen is
        // created.
        prefs.edit().putString("ISSHOWAVATAR", "1").apply();
        return start(PresionInfoActivity.class, new Intent(app, PresionInfoActivity.class));
    }

    /** Types into the EditTextDialog that a tap on the row opened, and confirms. */
    private Dialog type(Activity a, int row, String text) {
        find(a, row).performClick();
        // The newest dialog is the one the click just opened.
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.et_content)).setText(text);
        d.findViewById(R.id.confirm).performClick();
        // Returned unchecked: a valid entry closes the dialog, while a refused one leaves it
        // showing with a toast.
        return d;
    }

    /**
     * Encodes an all-black RGB image of the given size as JPEG with the desktop ImageIO; only the
     * dimensions matter to the tests.
     */
    static byte[] jpeg(int w, int h) throws Exception {
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(w, h, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(img, "jpg", out);
        return out.toByteArray();
    }

    @Test
    public void showsTheSavedUserAndTheServersAvatar() {
        PresionInfoActivity p = open();
        assertEquals("Administrator", ((TextView) find(p, R.id.tv_fullname)).getText().toString());
        assertEquals("admin", ((TextView) find(p, R.id.tv_account)).getText().toString());
        File avatar = new File(ImageUtils.getImagePath("srcavatar.jpg", app));
        // The avatar file appears only after the screen fetches it, so it is polled for before the
        // view is read.
        await("the avatar", avatar::exists);
        ImageView view = find(p, R.id.my_avatar);
        assertEquals(96, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void editsPhoneAndEmailOnTheServer() {
        PresionInfoActivity p = open();
        type(p, R.id.tv_phone, "13912345678");
        // The phone is awaited on the screen's text and the e-mail on the saved user; both need
        // polling because each edit first goes to the server.
        await("the phone", () -> "13912345678".equals(((TextView) find(p, R.id.tv_phone)).getText().toString()));
        type(p, R.id.rl_email, "new.mail@example.org");
        await("the e-mail", () -> "new.mail@example.org".equals(UserHelper.getSavedUser().getRecord().getEmail()));
        // The backend's own record must hold both new values, so each edit reached the server and
        // not only the local user.
        assertEquals("13912345678", backend.user("admin").get("phone"));
        assertEquals("new.mail@example.org", backend.user("admin").get("email"));
    }

    @Test
    public void phoneAndEmailChecksRefuseBadInput() {
        PresionInfoActivity p = open();
        // Each case is {row, typed text, expected toast}: an empty or four-digit phone, and an
        // empty address or "a@b".
        Object[][] cases = {{R.id.tv_phone, "", R.string.wrongful_phone}, {R.id.tv_phone, "1234", R.string.wrongful_phone},
                {R.id.rl_email, "", R.string.wrongful_email}, {R.id.rl_email, "a@b", R.string.wrongful_email}};
        for (Object[] c : cases) {
            Dialog d = type(p, (Integer) c[0], (String) c[1]);
            // A refused value must leave the dialog open; the typed text names the failing case.
            assertTrue((String) c[1], d.isShowing());
            assertEquals(p.getString((Integer) c[2]), ShadowToast.getTextOfLatestToast());
            // Closed by hand so that no refused dialog stays open into the next case.
            d.dismiss();
        }
        // Runs pending work first, so a request sent late would still show up in the log.
        idle();
        assertFalse(backend.requests().contains("POST /uc/mobile/modifyUserInfo"));
        // The seeded phone is unchanged, so no refused value was saved.
        assertEquals("13800000001", backend.user("admin").get("phone"));
    }

    @Test
    public void newAvatarFromCameraOrAlbumIsCroppedAndStored() throws Exception {
        PresionInfoActivity p = open();
        File photo = new File(ImageUtils.getImagePath("tempsrcavatar.jpg", app));
        Uri picked = Uri.parse("content://media/external/images/media/5");
        // The same flow runs for the camera row and then the album row, on one activity.
        for (int row : new int[]{R.id.rl_take_photo, R.id.rl_select_album}) {
            // Snapshot of the stored icon attachments, so the wait below can tell when the upload
            // changed them.
            List<String> before = backend.attachments("PA_STAFF", "10001", "ROLE_APP_ICON");
            find(p, R.id.rl_icon).performClick();
            ShadowDialog.getLatestDialog().findViewById(row).performClick();
            IntentForResult source = shadowOf(p).getNextStartedActivityForResult();
            // The 640x480 photo is written at the temp path before the result arrives, so the file
            // exists when the result is handled.
            Files.write(photo.toPath(), jpeg(640, 480));
            // The same result, carrying the picked content URI, is sent for both rows.
            shadowOf(p).receiveResult(source.intent, Activity.RESULT_OK, new Intent().setData(picked));
            Intent crop = shadowOf(p).getNextStartedActivityForResult().intent;
            // The camera branch crops the file written above; the album branch crops the URI from
            // the result data.
            assertEquals(row == R.id.rl_take_photo ? Uri.fromFile(photo) : picked, crop.getData());
            // The crop's output location comes from its "output" extra, and a 150x150 image is
            // written there before the crop result is delivered.
            Uri out = crop.getParcelableExtra("output");
            Files.write(new File(out.getPath()).toPath(), jpeg(150, 150));
            shadowOf(p).receiveResult(crop, Activity.RESULT_OK, new Intent());
            await("the new avatar", () -> !before.equals(backend.attachments("PA_STAFF", "10001", "ROLE_APP_ICON")));
            // Exactly one icon attachment remains after each round, so a new avatar replaces the
            // old one instead of adding another.
            assertEquals(1, backend.attachments("PA_STAFF", "10001", "ROLE_APP_ICON").size());
        }
    }

    @Test
    public void logoutWaitsForEveryOfflineImageThenSignsOutOnce() throws Exception {
        // The token is kept so the backend can be asked later whether the session has ended.
        String token = signIn("admin", "admin123");
        Utility.startLoginActivityForH5Home(app);
        // The H5 home is started from the intent queued by the login helper, and the profile
        // screen is then followed from it.
        H5Activity home = start(H5Activity.class, nextStarted());
        home.openPresionInfoActivity();
        Activity p = follow(home);
        // Each id gets an image file in the H5 image folder and an h5_image row naming it, forming
        // one pending offline image.
        for (String id : new String[]{"T-1", "T-2"}) {
            Files.write(new File(ImageUtils.getH5ImagePath(id + ".jpg", app)).toPath(), jpeg(80, 60));
            Record r = new Record("h5_image");
            r.setValue("ownerId", id);
            r.setValue("ownerObject", "WO");
            r.setValue("ownerType", "PHOTO");
            r.setValue("imageUrl", id + ".jpg");
            r.setValue("timeStamp", "1");
            DBManager.getDBManager(app).insert(r);
        }
        // the first record's commit is answered only after the second's
        java.util.concurrent.CountDownLatch first = backend.hold("T-1");
        find(p, R.id.tv_logout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // T-2's row is removed while T-1's commit is still held, leaving exactly one row.
        await("the second record", () -> DBManager.getDBManager(app).getRecords("h5_image", null).size() == 1);
        idle();
        // While T-1 is held, the home stays open and the token stays valid, so sign-out has not
        // run yet.
        assertFalse(home.isFinishing());
        assertTrue(backend.tokenValid(token));
        // Releasing the latch lets T-1's commit be answered, after which sign-out is expected.
        first.countDown();
        await("the sign-out", () -> !backend.tokenValid(token));
        assertEquals(1, backend.attachments("WO", "T-1", "PHOTO").size());
        assertEquals(1, backend.attachments("WO", "T-2", "PHOTO").size());
        assertTrue(DBManager.getDBManager(app).getRecords("h5_image", null).isEmpty());
        List<String> requests = backend.requests();
        // In the backend's request log, the last commit must come before the logout request.
        assertTrue(requests.lastIndexOf("POST /file/upload/commitToStore") < requests.indexOf("GET /logout"));
        int logins = 0;
        // Drains every queued started activity and counts the login screens; exactly one shows
        // that sign-out was not repeated.
        for (Intent next; (next = nextStarted()) != null; ) {
            logins += LoginActivity.class.getName().equals(next.getComponent().getClassName()) ? 1 : 0;
        }
        assertEquals(1, logins);
        // The default of true makes a missing key fail, so the flag must have been written false.
        assertFalse(prefs.getBoolean("fmc_islogin", true));
    }
}
