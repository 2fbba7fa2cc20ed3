package sdk.webview.fmc.com.fmcsdk.record.listener;

import android.graphics.Bitmap;

/**
 * Results of JCameraView: a photo, or a finished video (its path and first frame, null when none
 * could be read).
 */
public interface JCameraListener {
    void captureSuccess(Bitmap bitmap);

    void recordSuccess(String path, Bitmap firstFrame);
}
