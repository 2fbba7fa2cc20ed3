package sdk.webview.fmc.com.fmcsdk.record;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;
import java.util.List;

import sdk.webview.fmc.com.fmcsdk.R;
import sdk.webview.fmc.com.fmcsdk.record.listener.ClickListener;
import sdk.webview.fmc.com.fmcsdk.record.listener.ErrorListener;
import sdk.webview.fmc.com.fmcsdk.record.listener.JCameraListener;
import sdk.webview.fmc.com.fmcsdk.record.util.AngleUtil;
import sdk.webview.fmc.com.fmcsdk.util.XLog;

/**
 * Back camera preview with a record button and two side buttons. A tap on the record button takes
 * a photo (captureSuccess) or starts and stops a video (recordSuccess), depending on setFeatures.
 */
public class JCameraView extends FrameLayout implements SurfaceHolder.Callback {

    /** Tap takes a photo. */
    public static final int BUTTON_STATE_ONLY_CAPTURE = 0x101;
    /** Tap starts recording, the next tap stops it (258). */
    public static final int BUTTON_STATE_ONLY_RECORDER = 0x102;
    /** Tap takes a photo, a long press starts recording, the next tap stops it. */
    public static final int BUTTON_STATE_BOTH = 0x103;

    // Preview and video sizes are picked no wider than this.
    private static final int MAX_VIDEO_WIDTH = 1280;

    private SurfaceView mSurfaceView;
    private ImageView mRecordButton;
    private ImageView mLeftButton;
    private ImageView mRightButton;

    private int mFeatures = BUTTON_STATE_BOTH;
    private String mSaveVideoPath;
    private int mMediaQuality;
    private ErrorListener mErrorListener;
    private JCameraListener mJCameraListener;
    private ClickListener mLeftClickListener;
    private ClickListener mRightClickListener;

    private Camera mCamera;
    private int mCameraOrientation = 90;
    private Camera.Size mVideoSize;
    private boolean mSurfaceReady;
    private MediaRecorder mMediaRecorder;
    private boolean mRecording;
    private File mVideoFile;

    private SensorManager mSensorManager;
    // Device angle from AngleUtil: 0, 90, 180 or 270.
    private int mAngle = 0;

    private final SensorEventListener mSensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                mAngle = AngleUtil.getSensorAngle(event.values[0], event.values[1]);
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    public JCameraView(Context context) {
        this(context, null);
    }

    public JCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.jcamera_view, this);
        mSurfaceView = (SurfaceView) findViewById(R.id.jcamera_surface);
        mRecordButton = (ImageView) findViewById(R.id.jcamera_record);
        mLeftButton = (ImageView) findViewById(R.id.jcamera_left);
        mRightButton = (ImageView) findViewById(R.id.jcamera_right);
        mSurfaceView.getHolder().addCallback(this);

        mRecordButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mRecording) {
                    stopRecord();
                } else if (mFeatures == BUTTON_STATE_ONLY_RECORDER) {
                    startRecord();
                } else {
                    capture();
                }
            }
        });
        mRecordButton.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mFeatures == BUTTON_STATE_BOTH && !mRecording) {
                    startRecord();
                    return true;
                }
                return false;
            }
        });
        mLeftButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mLeftClickListener != null) {
                    mLeftClickListener.onClick();
                }
            }
        });
        mRightButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mRightClickListener != null) {
                    mRightClickListener.onClick();
                }
            }
        });
    }

    public void setSaveVideoPath(String path) {
        mSaveVideoPath = path;
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    /** One of the BUTTON_STATE_* values. */
    public void setFeatures(int state) {
        mFeatures = state;
    }

    /** Video bit rate in bits per second. */
    public void setMediaQuality(int quality) {
        mMediaQuality = quality;
    }

    public void setErrorLisenter(ErrorListener errorListener) {
        mErrorListener = errorListener;
    }

    public void setJCameraLisenter(JCameraListener jCameraListener) {
        mJCameraListener = jCameraListener;
    }

    public void setLeftClickListener(ClickListener clickListener) {
        mLeftClickListener = clickListener;
    }

    public void setRightClickListener(ClickListener clickListener) {
        mRightClickListener = clickListener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mSensorManager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
        if (mSensorManager != null) {
            Sensor accelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            if (accelerometer != null) {
                mSensorManager.registerListener(mSensorListener, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(mSensorListener);
        }
        releaseCamera();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSurfaceReady = true;
        // The camera may already be open (a tap before the surface existed): then only the preview starts.
        if (mCamera != null) {
            startPreview();
        } else {
            openCamera();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mSurfaceReady = false;
        releaseCamera();
    }

    /**
     * Opens the back camera and starts the preview; false (after onError) when there is no camera.
     */
    private boolean openCamera() {
        if (mCamera != null) {
            return true;
        }
        try {
            mCamera = Camera.open();
        } catch (RuntimeException e) {
            XLog.i("JCameraView open camera failed: " + e);
        }
        if (mCamera == null) {
            if (mErrorListener != null) {
                mErrorListener.onError();
            }
            return false;
        }
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                mCameraOrientation = info.orientation;
                break;
            }
        }
        try {
            Camera.Parameters parameters = mCamera.getParameters();
            List<Camera.Size> sizes = parameters.getSupportedVideoSizes();
            if (sizes == null) {
                sizes = parameters.getSupportedPreviewSizes();
            }
            mVideoSize = pickSize(sizes);
            List<Camera.Size> previewSizes = parameters.getSupportedPreviewSizes();
            Camera.Size previewSize = pickSize(previewSizes);
            if (previewSize != null) {
                parameters.setPreviewSize(previewSize.width, previewSize.height);
            }
            List<String> focusModes = parameters.getSupportedFocusModes();
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            }
            mCamera.setParameters(parameters);
        } catch (RuntimeException e) {
            XLog.i("JCameraView camera parameters: " + e);
        }
        mCamera.setDisplayOrientation((mCameraOrientation - displayRotation() + 360) % 360);
        if (mSurfaceReady) {
            startPreview();
        }
        return true;
    }

    private void startPreview() {
        try {
            mCamera.setPreviewDisplay(mSurfaceView.getHolder());
            mCamera.startPreview();
        } catch (IOException | RuntimeException e) {
            XLog.i("JCameraView preview failed: " + e);
        }
    }

    /** The largest size no wider than MAX_VIDEO_WIDTH, else the first one. */
    private static Camera.Size pickSize(List<Camera.Size> sizes) {
        if (sizes == null || sizes.isEmpty()) {
            return null;
        }
        Camera.Size best = null;
        for (Camera.Size size : sizes) {
            if (size.width <= MAX_VIDEO_WIDTH && (best == null || size.width * size.height > best.width * best.height)) {
                best = size;
            }
        }
        return best != null ? best : sizes.get(0);
    }

    private int displayRotation() {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        switch (wm.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }

    private void capture() {
        if (!openCamera()) {
            return;
        }
        final int rotation = (mCameraOrientation + mAngle) % 360;
        try {
            mCamera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera camera) {
                    Bitmap bitmap = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
                    if (bitmap == null) {
                        if (mErrorListener != null) {
                            mErrorListener.onError();
                        }
                    } else {
                        if (rotation != 0) {
                            Matrix matrix = new Matrix();
                            matrix.postRotate(rotation);
                            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                        }
                        if (mJCameraListener != null) {
                            mJCameraListener.captureSuccess(bitmap);
                        }
                    }
                    try {
                        camera.startPreview();
                    } catch (RuntimeException e) {
                        XLog.i("JCameraView preview failed: " + e);
                    }
                }
            });
        } catch (RuntimeException e) {
            XLog.i("JCameraView takePicture failed: " + e);
            if (mErrorListener != null) {
                mErrorListener.onError();
            }
        }
    }

    private void startRecord() {
        if (!openCamera()) {
            return;
        }
        File dir = new File(mSaveVideoPath != null ? mSaveVideoPath : getContext().getCacheDir().getAbsolutePath());
        if (!dir.exists()) {
            dir.mkdirs();
        }
        mVideoFile = new File(dir, "video_" + System.currentTimeMillis() + ".mp4");
        try {
            mCamera.unlock();
            mMediaRecorder = new MediaRecorder();
            mMediaRecorder.setCamera(mCamera);
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            if (mVideoSize != null) {
                mMediaRecorder.setVideoSize(mVideoSize.width, mVideoSize.height);
            }
            if (mMediaQuality > 0) {
                mMediaRecorder.setVideoEncodingBitRate(mMediaQuality);
            }
            mMediaRecorder.setOrientationHint((mCameraOrientation + mAngle) % 360);
            Surface surface = mSurfaceView.getHolder().getSurface();
            if (surface != null) {
                mMediaRecorder.setPreviewDisplay(surface);
            }
            mMediaRecorder.setOutputFile(mVideoFile.getAbsolutePath());
            mMediaRecorder.prepare();
            mMediaRecorder.start();
        } catch (IOException | RuntimeException e) {
            XLog.i("JCameraView record failed: " + e);
            releaseRecorder();
            mVideoFile.delete();
            if (mErrorListener != null) {
                // Without the microphone permission the recorder refuses to start.
                if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO)
                        != PackageManager.PERMISSION_GRANTED) {
                    mErrorListener.AudioPermissionError();
                } else {
                    mErrorListener.onError();
                }
            }
            return;
        }
        mRecording = true;
        mRecordButton.setImageResource(R.drawable.media_record_stop);
        mLeftButton.setVisibility(INVISIBLE);
        mRightButton.setVisibility(INVISIBLE);
    }

    /**
     * Stops the recording and hands the file and its first frame to recordSuccess.
     */
    private void stopRecord() {
        if (!mRecording) {
            return;
        }
        mRecording = false;
        boolean stopped = true;
        try {
            mMediaRecorder.stop();
        } catch (RuntimeException e) {
            // Stopped right after the start: no valid data was written.
            stopped = false;
        }
        releaseRecorder();
        mRecordButton.setImageResource(R.drawable.media_record);
        mLeftButton.setVisibility(VISIBLE);
        mRightButton.setVisibility(VISIBLE);
        if (!stopped) {
            mVideoFile.delete();
            if (mErrorListener != null) {
                mErrorListener.onError();
            }
            return;
        }
        String path = mVideoFile.getAbsolutePath();
        if (mJCameraListener != null) {
            mJCameraListener.recordSuccess(path, firstFrame(path));
        }
    }

    private static Bitmap firstFrame(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            return retriever.getFrameAtTime();
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                // nothing to free
            }
        }
    }

    /** Releases the recorder and gives the camera back to this view. */
    private void releaseRecorder() {
        if (mMediaRecorder != null) {
            mMediaRecorder.reset();
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
        if (mCamera != null) {
            try {
                mCamera.lock();
            } catch (RuntimeException e) {
                XLog.i("JCameraView camera lock: " + e);
            }
        }
    }

    /** Drops an unfinished recording and closes the camera. */
    private void releaseCamera() {
        if (mRecording) {
            mRecording = false;
            try {
                mMediaRecorder.stop();
            } catch (RuntimeException e) {
                // nothing recorded
            }
            releaseRecorder();
            mVideoFile.delete();
            mRecordButton.setImageResource(R.drawable.media_record);
            mLeftButton.setVisibility(VISIBLE);
            mRightButton.setVisibility(VISIBLE);
        }
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }
}
