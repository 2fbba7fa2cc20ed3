/*
 * Checks the scan path from the H5 page to CaptureActivity and back. Each test grants the camera
 * permission and opens the H5 home. scan() then has the page's bridge ask for a scan, starts the
 * capture screen from the requested intent and feeds it synthetic preview frames. When the capture
 * screen finishes, its result is handed back to the home, and the page gets a javascript call to
 * its callback with the scanned value.
 */
package com.telvator.client.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Before;
import org.junit.Test;

import java.util.Arrays;

import sdk.webview.fmc.com.fmcsdk.activity.CaptureActivity;
import sdk.webview.fmc.com.fmcsdk.activity.H5Activity;
import sdk.webview.fmc.com.fmcsdk.h5.JsInterface;

public class ScanTest extends AppTestBase {
    /**
     * The home activity, its WebView and its JavaScript bridge, taken from Home.open before each
     * test.
     */
    private H5Activity h5;
    private WebView web;
    private JsInterface js;

    @Before
    public void openHome() {
        // Granted before anything asks for the camera.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        Home home = Home.open(this);
        h5 = home.activity;
        web = home.web;
        js = home.js;
    }

    /** The page asks for a scan; the camera's 640x480 NV21 preview frames (null: no code in view) reach CaptureActivity. */
    private CaptureActivity scan(String... codes) throws Exception {
        js.openScan("onScan");
        Intent intent = shadowOf(h5).getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivity.class.getName(), intent.getComponent().getClassName());
        CaptureActivity capture = start(CaptureActivity.class, intent);
        for (String code : codes) {
            // An NV21 frame is 640*480 luminance bytes plus half as many chroma bytes, 460800 in
            // all; filling it with 255 makes the whole image white.
            byte[] frame = new byte[640 * 480 * 3 / 2];
            Arrays.fill(frame, (byte) 255);
            if (code != null) {
                BitMatrix qr = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 300, 300);
                for (int y = 0; y < 300; y++) {
                    for (int x = 0; x < 300; x++) {
                        // The 300x300 code is drawn dark on white, offset by 170 and 90 so it is
                        // centred ((640-300)/2, (480-300)/2); its last byte, 389*640+469, falls
                        // inside the 307200-byte luminance plane.
                        frame[(y + 90) * 640 + x + 170] = (byte) (qr.get(x, y) ? 0 : 255);
                    }
                }
            }
            // Only the frame bytes are passed; the camera argument is null.
            capture.onPreviewFrame(frame, null);
        }
        // Only a finished capture has a result to hand back; an unfinished one keeps scanning.
        if (capture.isFinishing()) {
            shadowOf(h5).receiveResult(intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        }
        return capture;
    }

    @Test
    public void theScannedQrCodeReachesThePage() throws Exception {
        CaptureActivity capture = scan("http://fms.example.com/a?id=EQ-042&ver=2");
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
        idle();
        // From the scanned URL, only the id query value reaches the page.
        assertEquals("javascript:onScan('EQ-042')", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void aFrameWithoutACodeKeepsScanningAndAPlainCodeReachesThePageAsItIs() throws Exception {
        CaptureActivity capture = scan((String) null);
        assertFalse(capture.isFinishing());
        // In a fresh scan the first frame is empty and the second holds the code, so the scan
        // finishes on the second frame.
        capture = scan(null, "B-2024-0007");
        assertTrue(capture.isFinishing());
        idle();
        assertEquals("javascript:onScan('B-2024-0007')", shadowOf(web).getLastLoadedUrl());
    }
}
