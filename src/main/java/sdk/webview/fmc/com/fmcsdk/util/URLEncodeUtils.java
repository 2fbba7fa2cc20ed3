/*
 * URL-decodes text as UTF-8 and falls back to the input when it cannot.
 */
package sdk.webview.fmc.com.fmcsdk.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class URLEncodeUtils {

    /**
     * UTF-8 URL解码，无法解码时返回原文
     */
    public static String decoder(String text) {
        if (text == null) {
            return null;
        }
        try {
            // "+" becomes a space. A malformed escape such as a lone "%" throws
            // IllegalArgumentException, so the original text is returned.
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return text;
        }
    }
}
