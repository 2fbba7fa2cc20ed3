/*
 * Maps integer language ids to locales and applies a locale to a context's resources. Id 0 is
 * simplified Chinese, 1 English and 2 traditional Chinese.
 */
package sdk.webview.fmc.com.fmcsdk.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class Language {

    private static final Map<Integer, Locale> localeMap = new HashMap<Integer, Locale>();

    static {
        localeMap.put(0, Locale.SIMPLIFIED_CHINESE);
        localeMap.put(1, Locale.ENGLISH);
        localeMap.put(2,Locale.TRADITIONAL_CHINESE);
    }

    public static Locale getLocal(int language_id){
        Locale locale = localeMap.get(language_id);
        // Any unmapped id, such as 3 or -1, falls back to the device default locale.
        if (locale == null) {
            locale = Locale.getDefault();
        }
        return locale;
    }

    public static void switchLanguage(Context context, Locale locale) {
        Resources resources = context.getResources();// 获得res资源对象
        Configuration config = resources.getConfiguration();// 获得设置对象
        DisplayMetrics dm = resources.getDisplayMetrics();// 获得屏幕参数：主要是分辨率，像素等。

        // The shared Configuration object is changed in place and then pushed back through
        // updateConfiguration, so strings loaded later from these resources use the new locale.
        config.locale = locale;
        resources.updateConfiguration(config, dm);
    }
}
