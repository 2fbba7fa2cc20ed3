/*
 * Tests the image markup screen. A 400 by 300 JPEG is written at the path ImageUtils gives for
 * edit.jpg, the activity is opened on that name, and a stroke is simulated. The outcome is then
 * read from the result code, the saved file's width and the thumbnail file.
 */
package com.telvator.client.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import sdk.webview.fmc.com.fmcsdk.activity.ImageEditActivity;
import sdk.webview.fmc.com.fmcsdk.util.ImageUtils;
import sdk.webview.fmc.com.fmcsdk.view.PaintView;

/** Image edit. */
public class ImageEditTest extends AppTestBase {
    /**
     * Set by each open call. Because every call writes edit.jpg, a reopened activity sees the same
     * file.
     */
    private File image;

    private ImageEditActivity open() throws Exception {
        image = new File(ImageUtils.getH5ImagePath("edit.jpg", app));
        // The width of 400 written here is what the clear case expects to find unchanged.
        Files.write(image.toPath(), ProfileTest.jpeg(400, 300));
        return start(ImageEditActivity.class, new Intent(app, ImageEditActivity.class).putExtra("imageName", "edit.jpg"));
    }

    /**
     * One stroke is a down, two moves and an up, all with the same down time and event times one
     * ms apart. The points are (100,100), (120,110), (140,120) and (160,130).
     */
    private static void stroke(View v) {
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i, actions[i], 100 + 20 * i, 100 + 10 * i, 0));
        }
    }

    private static int width(File f) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        // inJustDecodeBounds reads only the header, so decodeFile allocates no pixels and fills
        // outWidth.
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(f.getPath(), o);
        return o.outWidth;
    }

    @Test
    public void drawnMarksAreSavedOnComplete() throws Exception {
        ImageEditActivity e = open();
        PaintView paint = find(e, R.id.paintview);
        stroke(paint);
        assertTrue(paint.isMark());
        find(e, R.id.ok_btn).performClick();
        // Completing with marks sets result code 10.
        assertEquals(10, shadowOf(e).getResultCode());
        assertTrue(e.isFinishing());
        // The saved width equals the paint view's cache bitmap, so the marked bitmap is what was
        // written.
        assertEquals(paint.getCachebBitmap().getWidth(), width(image));
        assertTrue(new File(ImageUtils.getH5ImageThumPath("edit.jpg", app)).exists());
    }

    @Test
    public void aFailedWriteIsNotReportedAsDone() throws Exception {
        ImageEditActivity e = open();
        stroke(find(e, R.id.paintview));
        // Replacing the image file with a non-empty directory makes the write fail. The result
        // code then stays 0, yet the activity still finishes.
        image.delete();
        new File(image, "in-the-way").mkdirs();
        find(e, R.id.ok_btn).performClick();
        assertEquals(0, shadowOf(e).getResultCode());
        assertTrue(e.isFinishing());
    }

    @Test
    public void clearDropsTheMarksAndBackCancels() throws Exception {
        ImageEditActivity e = open();
        stroke(find(e, R.id.paintview));
        // After clear, complete still writes the image and its thumbnail, and the image keeps its
        // 400 px width.
        find(e, R.id.clear_btn).performClick();
        find(e, R.id.ok_btn).performClick();
        assertEquals(400, width(image));
        assertTrue(new File(ImageUtils.getH5ImageThumPath("edit.jpg", app)).exists());

        ImageEditActivity back = open();
        byte[] before = Files.readAllBytes(image.toPath());
        stroke(find(back, R.id.paintview));
        // Back with unsaved marks cancels with result 0 and leaves the file's bytes exactly as
        // they were.
        back.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(0, shadowOf(back).getResultCode());
        assertTrue(back.isFinishing());
        assertTrue(Arrays.equals(before, Files.readAllBytes(image.toPath())));
    }
}
