package sdk.webview.fmc.com.fmcsdk.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import sdk.webview.fmc.com.fmcsdk.R;
import sdk.webview.fmc.com.fmcsdk.base.BaseActivity;
import sdk.webview.fmc.com.fmcsdk.base.BasePresenter;
import sdk.webview.fmc.com.fmcsdk.util.ImageUtils;
import sdk.webview.fmc.com.fmcsdk.util.TitleBar;
import sdk.webview.fmc.com.fmcsdk.util.XLog;

/**
 * In-app camera: the shutter writes the JPEG to ImageUtils.getH5ImagePath(extra "imagename") and
 * returns RESULT_OK. The picture carries the turn in its EXIF data (Parameters.setRotation),
 * which ImageEditActivity applies.
 */
public class CameraActivity extends BaseActivity implements SurfaceHolder.Callback, View.OnClickListener {

    private static final int CAMERA_PERMISSION = 1;

    private SurfaceHolder surfaceHolder;
    private boolean hasSurface;
    private Camera camera;
    private View shutter;
    private String imageName;
    private boolean taking;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_camera;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        TitleBar titlebar = (TitleBar) findViewById(R.id.titlebar);
        titlebar.setTitle(getString(R.string.cam_camera_title));
        imageName = getIntent().getStringExtra("imagename");

        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.camera_preview);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        shutter = findViewById(R.id.camera_shutter);
        shutter.setOnClickListener(this);

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION);
        }
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        }
    }

    @Override
    protected void onPause() {
        closeCamera();
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == CAMERA_PERMISSION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCamera();
            } else {
                ToastMessage(R.string.cam_permission_denied);
                finish();
            }
        }
    }

    private void openCamera() {
        if (camera != null) {
            return;
        }
        try {
            camera = Camera.open();
        } catch (RuntimeException e) {
            XLog.i("CameraActivity open camera: " + e);
        }
        if (camera == null) {
            ToastMessage(R.string.cam_open_failed);
            finish();
            return;
        }
        int orientation = getDisplayOrientation();
        camera.setDisplayOrientation(orientation);
        Camera.Parameters parameters = camera.getParameters();
        // for the back camera the picture turns by the same degrees as the preview
        parameters.setRotation(orientation);
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
        // the largest picture; ImageEditActivity compresses it afterwards
        List<Camera.Size> sizes = parameters.getSupportedPictureSizes();
        if (sizes != null && !sizes.isEmpty()) {
            Camera.Size largest = sizes.get(0);
            for (Camera.Size size : sizes) {
                if (size.width * size.height > largest.width * largest.height) {
                    largest = size;
                }
            }
            parameters.setPictureSize(largest.width, largest.height);
        }
        camera.setParameters(parameters);
        taking = false;
        if (hasSurface) {
            startPreview();
        }
    }

    private void startPreview() {
        try {
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
        } catch (IOException e) {
            XLog.i("CameraActivity preview: " + e);
        }
    }

    private void closeCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * Degrees to turn the preview of the back camera (Camera.open()) for the current display.
     */
    private int getDisplayOrientation() {
        int degrees = getWindowManager().getDefaultDisplay().getRotation() * 90;
        // the usual mounting when the device reports no camera info
        int orientation = 90;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                orientation = info.orientation;
                break;
            }
        }
        return (orientation - degrees + 360) % 360;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        hasSurface = true;
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

    @Override
    public void onClick(View v) {
        if (v == shutter && camera != null && !taking) {
            taking = true;
            camera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera camera) {
                    savePicture(data);
                }
            });
        }
    }

    /**
     * Writes the JPEG to the H5 image path and closes with RESULT_OK; on failure the preview
     * starts again.
     */
    public void savePicture(byte[] jpeg) {
        if (jpeg != null && jpeg.length > 0) {
            File file = new File(ImageUtils.getH5ImagePath(imageName, this));
            File dir = file.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(jpeg);
                out.flush();
                XLog.i("CameraActivity saved " + file.getPath(), this);
                setResult(RESULT_OK);
                finish();
                return;
            } catch (IOException e) {
                XLog.i("CameraActivity save: " + e);
            }
        }
        ToastMessage(R.string.cam_save_failed);
        taking = false;
        if (camera != null && hasSurface) {
            startPreview();
        }
    }
}
