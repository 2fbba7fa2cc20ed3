/*
 * Stores at most one object per class as Gson JSON in the default SharedPreferences, keyed by
 * "object_" plus the class's full name. init must run first with any Context. Until then saveData
 * does nothing and getData returns null, because getPrefs has no context to use.
 */
package sdk.webview.fmc.com.fmcsdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.google.gson.Gson;

/**
 * 按类保存对象：每个类一个对象，以JSON存于默认SharedPreferences
 */
public class PreferencesHelper {
    private static final String KEY_PREFIX = "object_";
    private static Context appContext;

    public static void init(Context context) {
        // The application context is kept so the static field does not hold an Activity.
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    private static SharedPreferences getPrefs() {
        return appContext == null ? null : PreferenceManager.getDefaultSharedPreferences(appContext);
    }

    private static String keyOf(Class<?> clazz) {
        return KEY_PREFIX + clazz.getName();
    }

    public static void saveData(Object object) {
        SharedPreferences prefs = getPrefs();
        if (prefs == null || object == null) {
            return;
        }
        // The key comes from the runtime class, so a subclass instance is stored apart from its
        // parent class. It is read back only by asking for that subclass.
        prefs.edit().putString(keyOf(object.getClass()), new Gson().toJson(object)).apply();
    }

    /**
     * @return 保存的对象，未保存时为null
     */
    public static <T> T getData(Class<T> clazz) {
        SharedPreferences prefs = getPrefs();
        if (prefs == null) {
            return null;
        }
        String json = prefs.getString(keyOf(clazz), "");
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            // Malformed JSON throws JsonSyntaxException, a RuntimeException, and returns null
            // instead of propagating.
            return new Gson().fromJson(json, clazz);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
