/*
 * Checks log upload end to end. Three dated files are written to the log folder and the upload
 * screen lists them. The first and third are ticked and sent. Afterwards the backend holds exactly
 * those two contents and only the middle file is left in the list.
 */
package com.telvator.client.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;

import sdk.webview.fmc.com.fmcsdk.activity.UploadLogActivity;

/** Log upload. */
public class UploadLogTest extends AppTestBase {

    @Test
    public void theTickedLogFilesAreUploadedAndLeaveTheList() throws Exception {
        signIn("zhangsan", "Zs123456");
        File logs = new File(appFolder(), "log");
        logs.mkdirs();
        for (String day : new String[]{"2026-01-01", "2026-01-02", "2026-01-03"}) {
            Files.write(new File(logs, day + ".log").toPath(), ("log of " + day).getBytes(StandardCharsets.UTF_8));
        }
        UploadLogActivity u = start(UploadLogActivity.class, new Intent(app, UploadLogActivity.class));
        ListView list = find(u, R.id.lv_upload_log);
        // Lays out the ListView's rows so that getChildAt returns item views in the test.
        shadowOf(list).populateItems();
        assertEquals(3, list.getCount());
        // Rows 0 and 2 are expected to be the first and third dates, as the set of uploaded
        // contents below confirms.
        list.getChildAt(0).findViewById(R.id.cb).performClick();
        list.getChildAt(2).findViewById(R.id.cb).performClick();
        find(u, R.id.bt_upload_log).performClick();
        // Waits for both the two uploads and the list shrinking to one row.
        await("two logs uploaded", () -> backend.uploadedLogs().size() == 2 && list.getCount() == 1);
        assertEquals(new HashSet<>(Arrays.asList("log of 2026-01-01", "log of 2026-01-03")),
                new HashSet<>(backend.uploadedLogs()));
        // The rows are laid out again because the adapter's data changed after the upload.
        shadowOf(list).populateItems();
        assertEquals("2026-01-02.log", ((TextView) list.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
    }
}
