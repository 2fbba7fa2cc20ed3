/*
 * Wraps a File or a String in an OkHttp RequestBody, both tagged with the multipart/form-data
 * media type.
 */
package sdk.webview.fmc.com.fmcsdk.util.retrofit2.observer;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class RequestBodyCreator {
    public static final String TYPE_DEFAULT = "multipart/form-data";
    public static final String MULTIPART_HACK = "\"; filename=\"image.png";


    /**
     * 创建文件类型请求体
     */
    public static RequestBody create(File file) {
        // The file's bytes are not read here but when OkHttp writes the body.
        return RequestBody.create(MediaType.parse(TYPE_DEFAULT), file);
    }

    /**
     * 创建文本类型请求体
     */
    public static RequestBody create(String text) {
        return RequestBody.create(MediaType.parse(TYPE_DEFAULT), text);
    }
}
