/*
 * Hosts a camera view set to record video only and returns the recorded file's path to whoever
 * started this screen. init builds the save folder under external storage from the APP_NAME
 * preference and hands it to the view, then wires the view's callbacks. recordSuccess puts the
 * path into the result intent under "RECORD_VIDEO_OK" and closes the screen. The left button
 * closes it with no result, and errors are only logged.
 */
package sdk.webview.fmc.com.fmcsdk.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;

import sdk.webview.fmc.com.fmcsdk.R;
import sdk.webview.fmc.com.fmcsdk.base.BaseActivity;
import sdk.webview.fmc.com.fmcsdk.base.BasePresenter;
import sdk.webview.fmc.com.fmcsdk.record.JCameraView;
import sdk.webview.fmc.com.fmcsdk.record.listener.ClickListener;
import sdk.webview.fmc.com.fmcsdk.record.listener.ErrorListener;
import sdk.webview.fmc.com.fmcsdk.record.listener.JCameraListener;
import sdk.webview.fmc.com.fmcsdk.util.XLog;

public class RecordVideoActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.record_video;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        JCameraView jCameraView = (JCameraView) findViewById(R.id.jcameraview);
        //设置视频保存路径
        String savePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/fmc/" + PreferenceManager.
                getDefaultSharedPreferences(context).getString("APP_NAME", "fmsdk") + "/H5video";

        //SDCard/fmc/sdk注册的app的name/H5video
        jCameraView.setSaveVideoPath(savePath);
        // Sets the view's button to its record-only mode, so recordSuccess is the callback this
        // screen acts on.
        jCameraView.setFeatures(JCameraView.BUTTON_STATE_ONLY_RECORDER);
        //视频质量
        jCameraView.setMediaQuality(1600000);
        jCameraView.setErrorLisenter(new ErrorListener() {
            @Override
            public void onError() {
                //错误监听
                XLog.i("open camera error");
            }

            @Override
            public void AudioPermissionError() {
                XLog.i("AudioPermissionError");
            }
        });
        //JCameraView监听
        jCameraView.setJCameraLisenter(new JCameraListener() {
            @Override
            public void captureSuccess(Bitmap bitmap) {
                //获取图片bitmap
                XLog.i("bitmap = " + bitmap.getWidth());
            }

            @Override
            public void recordSuccess(String url, Bitmap firstFrame) {
                //获取视频路径
                XLog.i("url = " + url);
                // A fresh intent carries only the video path back to the caller; finish() must
                // follow setResult so the caller receives it.
                Intent intent = new Intent();
                intent.putExtra("RECORD_VIDEO_OK", url);
                setResult(0, intent);
                finish();
            }
        });

        // The left button leaves without calling setResult, so no "RECORD_VIDEO_OK" path is sent
        // back.
        jCameraView.setLeftClickListener(new ClickListener() {
            @Override
            public void onClick() {
                finish();
            }
        });
        jCameraView.setRightClickListener(new ClickListener() {
            @Override
            public void onClick() {

            }
        });

    }

    @Override
    protected BasePresenter createPresenter() {
        // No presenter backs this screen, so the base class gets null.
        return null;
    }

}
