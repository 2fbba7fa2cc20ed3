/*
 * A process-wide logger that writes tagged messages to the SLF4J logger named "fmc". Every call
 * reads the level stored under "loglevel" in default shared preferences, defaulting to INFO (3),
 * and writes only when that level is at least the method's own constant, so higher numbers let
 * more through. Each message gets the calling stack frame appended. Debug messages also go to
 * Android logcat, and warn expands a Throwable into a report with app version, Android release and
 * device model.
 */
package sdk.webview.fmc.com.fmcsdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FMCLog {
    /* 定义静态变量，调试日志级别 */
    public static int TRACE = 5;
    public static int DEBUG = 4;
    public static int INFO = 3;
    public static int WARN = 2;
    public static int ERROR = 1;
    private static Logger logger;
    private static final Object lock = new Object();
    private Context context;
    SharedPreferences spf;

    /* 获取全局唯一对象实例 */
    private static FMCLog fmclog;

    private FMCLog(Context context) {
        logger = LoggerFactory.getLogger("fmc");
        // Preferences are read through the passed context, but only its application context is
        // kept for later package lookups.
        spf = PreferenceManager.getDefaultSharedPreferences(context);
        this.context = context.getApplicationContext();
    }

    public static FMCLog getInstance(Context context) {
        // The instance is rebuilt while either it or the static logger is null. The second check
        // inside the lock stops two threads from both constructing one.
        if (fmclog == null || logger == null) {
            synchronized (lock) {
                if (fmclog == null || logger == null) {
                    fmclog = new FMCLog(context);
                }
            }
        }
        return fmclog;
    }

    public void trace(String tag, Object obj) {
        // Example: with the default level 3, trace (5) and debug (4) are dropped, while info, warn
        // and error are written.
        int level = spf.getInt("loglevel", INFO);
        if (level >= TRACE) {
            // Index 0 is this method, so index 1 is whoever called trace; the frame is right only
            // when the call is made directly.
            StackTraceElement caller = new Exception().getStackTrace()[1];
            // The empty-string argument is substituted only if the message text itself contains a
            // {} placeholder.
            logger.trace("【" + tag + "】" + obj + ":--------" + caller, "");
        }
    }

    /**
     * 打印调试日志信息
     *
     * @param tag 日志来源标记
     * @param obj 日志信息
     */
    public void debug(String tag, Object obj) {
        int level = spf.getInt("loglevel", INFO);
        if (level >= DEBUG) {
            StackTraceElement caller = new Exception().getStackTrace()[1];
            logger.debug("【" + tag + "】" + obj + ":---------" + caller, "");
            // Unlike the concatenation above, obj.toString() throws NullPointerException when obj
            // is null.
            Log.d("【" + tag + "】", obj.toString());
        }
    }

    /**
     * 打印Warn级别的错误日志
     *
     * @param tag 日志来源标记
     * @param obj 日志内容
     */
    public void warn(String tag, Object obj) {
        int level = spf.getInt("loglevel", INFO);
        if (level >= WARN) {
            StackTraceElement caller = new Exception().getStackTrace()[1];
            // A Throwable becomes a multi-line report with its whole stack trace; any other object
            // is logged through string concatenation.
            if (obj instanceof Throwable) {
                Throwable throwable = (Throwable) obj;
                logger.warn("【" + tag + "】" + getCrashReport(throwable) + ":--------" + caller, "");
            } else {
                logger.warn("【" + tag + "】" + obj + ":--------" + caller, "");
            }
        }

    }

    /**
     * 打印Info级别的日志信息
     *
     * @param tag 日志来源标记
     * @param obj 日志信息
     */
    public void info(String tag, Object obj) {
        int level = spf.getInt("loglevel", INFO);
        if (level >= INFO) {
            StackTraceElement caller = new Exception().getStackTrace()[1];
            logger.info("【" + tag + "】" + obj + ":---------" + caller, "");
        }
    }

    /**
     * 打印Error级别的日志信息
     *
     * @param tag 日志来源标记
     * @param obj 日志信息
     */
    public void error(String tag, Object obj) {
        int level = spf.getInt("loglevel", INFO);
        if (level >= ERROR) {
            StackTraceElement caller = new Exception().getStackTrace()[1];
            logger.error("【" + tag + "】" + obj + ":---------" + caller, "");
        }
    }

    /**
     * 根据系统版本、设备信息获取堆栈信息
     */
    private String getCrashReport(Throwable ex) {
        StringBuffer exceptionStr = new StringBuffer();
        try {
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            exceptionStr.append("Version: " + pinfo.versionName + "(" + pinfo.versionCode + ")\n");
            exceptionStr.append("Android: " + Build.VERSION.RELEASE + "(" + Build.MODEL + ")\n");
            exceptionStr.append("Exception: " + ex.getMessage() + "\n");
            StackTraceElement[] elements = ex.getStackTrace();
            for (int i = 0; i < elements.length; i++) {
                exceptionStr.append(elements[i].toString() + "\n");
            }
            return exceptionStr.toString();
        } catch (Exception e) {
        }
        // If building the report fails, for example on a failed package lookup, only the exception
        // message is returned, and that may be null.
        return ex.getMessage();
    }
}
