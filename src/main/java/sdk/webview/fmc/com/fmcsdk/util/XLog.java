/*
 * Writes log messages to the Android log under one tag and, when a Context is passed, also appends
 * them as lines to a per-day text file. The i methods and H5Log pick the Android log level first,
 * then hand a level mark to writeToFile. writeToFile builds a timestamped line and appends it
 * while holding a lock that every caller shares. Without a Context, only the Android log receives
 * the message.
 */
package sdk.webview.fmc.com.fmcsdk.util;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日志：输出到Android Log；带Context的调用同时追加到应用log文件夹下当天的日志文件
 */
public class XLog {
    private static final String TAG = "fmc";
    /**
     * Shared by every writeToFile call, so appends from different threads go to the file one whole
     * line at a time.
     */
    private static final Object LOCK = new Object();

    public static void i(String message) {
        // String.valueOf turns a null message into the text "null" instead of passing null to Log.
        Log.i(TAG, String.valueOf(message));
    }

    public static void i(String message, Context context) {
        i(message);
        writeToFile("I", message, context);
    }

    /**
     * H5页面的调试日志
     */
    public static void H5Log(String level, String message, Context context) {
        // Only the first letter of the trimmed, lower-cased level counts: "Error", " e" and "err"
        // all log as errors, and a null or unknown level falls back to info.
        String lv = level == null ? "" : level.trim().toLowerCase(Locale.US);
        String msg = String.valueOf(message);
        String mark;
        if (lv.startsWith("e")) {
            Log.e(TAG, msg);
            mark = "E";
        } else if (lv.startsWith("w")) {
            Log.w(TAG, msg);
            mark = "W";
        } else if (lv.startsWith("d")) {
            Log.d(TAG, msg);
            mark = "D";
        } else {
            Log.i(TAG, msg);
            mark = "I";
        }
        // The "H5/" prefix marks page logs in the file; a warning line reads "[H5/W]".
        writeToFile("H5/" + mark, msg, context);
    }

    /**
     * 日志文件：<应用文件夹>/log/yyyy-MM-dd.txt
     */
    private static void writeToFile(String level, String message, Context context) {
        if (context == null) {
            return;
        }
        // Both strings come from one Date, so a line's timestamp always falls on the day named by
        // the file it goes to.
        Date now = new Date();
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(now);
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(now);
        synchronized (LOCK) {
            Writer writer = null;
            try {
                File file = new File(FileUtil.getAppFolder(context, Constant.LOGPATH), day + ".txt");
                // true opens the file in append mode, so each call adds one line to that day's
                // file; a failure is logged as a warning and never thrown to the caller.
                writer = new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8");
                writer.write(time + " [" + level + "] " + message + "\n");
            } catch (IOException e) {
                Log.w(TAG, "log file: " + e);
            } finally {
                if (writer != null) {
                    try {
                        writer.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
    }
}
