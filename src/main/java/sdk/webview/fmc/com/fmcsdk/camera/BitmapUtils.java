/*
 * Writes a bitmap to disk as a JPEG and reports success as a boolean, logging through XLog when
 * opening or writing fails.
 */
package sdk.webview.fmc.com.fmcsdk.camera;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.FileOutputStream;
import java.io.IOException;

import sdk.webview.fmc.com.fmcsdk.util.ImageUtils;
import sdk.webview.fmc.com.fmcsdk.util.XLog;

public class BitmapUtils {

    /**
     * 以JPEG保存到H5图片路径ImageUtils.getH5ImagePath(imageName)
     */
    public static boolean saveJPGE_After(Context context, Bitmap bitmap, String imageName, int quality) {
        // A null bitmap returns false before any file is opened or created.
        if (bitmap == null) {
            return false;
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(ImageUtils.getH5ImagePath(imageName, context));
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
            fos.flush();
            return true;
        } catch (IOException e) {
            XLog.i("saveJPGE_After " + imageName + " error:" + e, context);
            return false;
        } finally {
            if (fos != null) {
                // A failure while closing is ignored, so a call that already reached return true
                // still returns true.
                try {
                    fos.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
