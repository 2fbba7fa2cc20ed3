/*
 * Keeps a static record of live activities, plus a second static stack of those that saved state,
 * behind a lazily created singleton. Callers add an activity when it starts. The finish methods
 * remove it from both stacks and call finish() only when it is not already finishing. Because both
 * stacks are static, the static isActivityExist reads the same data as the instance methods.
 */
package sdk.webview.fmc.com.fmcsdk.app;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Stack;

/**
 * 应用中打开的 Activity 栈管理
 */
public class AppManager {

    private static Stack<Activity> activityStack = new Stack<Activity>();
    /**
     * 因内存不足被回收前保存过状态的 Activity
     */
    private static Stack<Activity> cacheActivityStack = new Stack<Activity>();
    private static AppManager instance;

    private AppManager() {
    }

    public static synchronized AppManager getAppManager() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    /**
     * 添加 Activity 到栈
     */
    public void addActivity(Activity activity) {
        // There is no duplicate check here. Stack.remove drops only the first match, so an
        // activity added twice keeps one entry after finishActivity.
        activityStack.add(activity);
    }

    /**
     * 记录保存过状态的 Activity
     */
    public void addCacheActivity(Activity activity) {
        if (!cacheActivityStack.contains(activity)) {
            cacheActivityStack.add(activity);
        }
    }

    /**
     * 结束指定的 Activity 并移出栈（BaseActivity.onDestroy 中只移出：旋转屏幕重建时 finish 会关掉新的实例）
     */
    public void finishActivity(Activity activity) {
        if (activity != null) {
            activityStack.remove(activity);
            cacheActivityStack.remove(activity);
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                activity.finish();
            }
        }
    }

    /**
     * 结束指定类名的所有 Activity
     */
    public void finishActivity(Class<?> cls) {
        // 遍历副本：finish 可能回调 finishActivity(Activity) 修改栈
        for (Activity activity : new ArrayList<Activity>(activityStack)) {
            // Class.equals matches the exact class only, so subclasses of cls are left running.
            if (activity.getClass().equals(cls)) {
                finishActivity(activity);
            }
        }
    }

    /**
     * 结束所有 Activity
     */
    public void finishAllActivity() {
        for (Activity activity : new ArrayList<Activity>(activityStack)) {
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
        // Both stacks are emptied, including activities that were skipped above because they were
        // already finishing.
        activityStack.clear();
        cacheActivityStack.clear();
    }

    /**
     * 栈中 Activity 数量
     */
    public int getActivitySize() {
        return activityStack.size();
    }

    /**
     * 指定类名的 Activity 是否在栈中
     */
    public static boolean isActivityExist(Class<?> cls) {
        for (Activity activity : activityStack) {
            if (activity.getClass().equals(cls)) {
                return true;
            }
        }
        return false;
    }
}
