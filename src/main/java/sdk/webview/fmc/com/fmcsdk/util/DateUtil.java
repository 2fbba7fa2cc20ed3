/*
 * Formats today's date and parses compact version timestamps, both with fixed US-locale patterns
 * in the device's default time zone.
 */
package sdk.webview.fmc.com.fmcsdk.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    /**
     * 当天日期 yyyy-MM-dd
     */
    public static String getCurrentDate() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    /**
     * 版本时间 yyyyMMddHHmmss 转为毫秒时间戳，无法解析时为0
     */
    public static long dateToStamp(String date) {
        if (date == null) {
            return 0;
        }
        try {
            // A formatter is made per call because SimpleDateFormat is not thread-safe. parse only
            // needs the text to start with the pattern, so trailing characters are ignored.
            return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).parse(date.trim()).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }
}
