package sdk.webview.fmc.com.fmcsdk.record.listener;

/**
 * JCameraView failures: the camera or the recorder failed, or the microphone may not be used.
 */
public interface ErrorListener {
    void onError();

    void AudioPermissionError();
}
