package sdk.webview.fmc.com.fmcsdk.manager;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.List;

/**
 * Process-wide singleton. Call getInstance().init(context) before anything reads
 * sharedPreferences, because it stays null until then.
 */
public class FMCManager {
    private static FMCManager instance;
    private static SharedPreferences sharedPreferences;

    public static synchronized FMCManager getInstance() {
        if (instance == null) {
            instance = new FMCManager();
        }
        return instance;
    }

    /**
     * The three FMSdk calls pass null and empty callbacks, so any status, count or error they
     * report is dropped here. Calling init again repeats the calls and replaces the static
     * preferences. It returns this so it can be chained after getInstance().
     */
    public FMCManager init(Context context) {
        //here, default init.
        FMSdk.call(null, new FMSdk.LoginFMCallBack() {
            @Override
            public void loginStatus(int status) {

            }
        });

        FMSdk.push(null, new FMSdk.PushCallBack() {
            @Override
            public void pushStatus(int status) {

            }
        });

        FMSdk.getMessageCount(null, new FMSdk.TaskCountCallBack() {

            @Override
            public void getMessageCountSuccess(int count) {

            }

            @Override
            public void getMessageCountError(int status) {

            }
        });
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return this;
    }

    /**
     * Only the top activity of the most recent task is checked, so an activity lower in the back
     * stack gives false. pkg and cls must both match exactly, with cls as a fully qualified name,
     * e.g. "com.example.app.MainActivity". Since Android 5.0, getRunningTasks reports only the
     * caller's own tasks; with none (e.g. from a service after the activities finished) it gives false.
     */
    public static boolean isClsRunning(String pkg, String cls, Context context) {
        boolean isClsRunning = false;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
        ActivityManager.RunningTaskInfo info = list.isEmpty() ? null : list.get(0);
        if (info != null) {
            if (TextUtils.equals(info.topActivity.getPackageName(), pkg) &&
                    TextUtils.equals(info.topActivity.getClassName(), cls)) {
                isClsRunning = true;
            }
        }
        return isClsRunning;
    }
}
