/*
 * Shared camera lifecycle for the capture screens. A subclass calls initPreview from init with its
 * SurfaceView; onResume opens the back camera when the permission is held, and onPause releases
 * it. The camera opening and the surface being created can happen in either order, so openCamera
 * and surfaceCreated each start the preview only when the other part is ready, as tracked by
 * camera and hasSurface. Subclasses configure each newly opened camera in setUpCamera, which runs
 * after the display orientation is set and before the preview starts.
 */
package sdk.webview.fmc.com.fmcsdk.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

import sdk.webview.fmc.com.fmcsdk.R;
import sdk.webview.fmc.com.fmcsdk.base.BaseActivity;
import sdk.webview.fmc.com.fmcsdk.base.BasePresenter;
import sdk.webview.fmc.com.fmcsdk.util.XLog;

/**
 * Base of the in-app camera screens (CameraActivity, CaptureActivity): asks for the camera
 * permission, opens the back camera while the screen is in front and shows its preview.
 */
public abstract class CameraPreviewActivity extends BaseActivity implements SurfaceHolder.Callback {

    /**
     * Request code that onRequestPermissionsResult matches to tell this request apart.
     */
    private static final int CAMERA_PERMISSION = 1;

    private SurfaceHolder surfaceHolder;
    /**
     * Set by the surface callbacks; startPreview must not run while this is false.
     */
    protected boolean hasSurface;
    /**
     * Non-null only between a successful openCamera and closeCamera.
     */
    protected Camera camera;

    /**
     * Sets the opened camera up for the screen (parameters, callbacks).
     */
    protected abstract void setUpCamera(Camera camera, int displayOrientation);

    /**
     * Shows the preview on the view and asks for the camera permission when it is missing.
     */
    protected void initPreview(SurfaceView surfaceView) {
        surfaceHolder = surfaceView.getHolder();
        // Registered before the surface exists, so the first surfaceCreated is not missed.
        surfaceHolder.addCallback(this);
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // Nothing is opened here; on a grant, onRequestPermissionsResult opens the camera.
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
            // An empty grantResults, as when the request is cancelled, counts as a denial and
            // closes the screen.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCamera();
            } else {
                ToastMessage(R.string.cam_permission_denied);
                finish();
            }
        }
    }

    protected void openCamera() {
        // Both onResume and the permission result can call this, so a second call returns at once
        // instead of opening the camera twice.
        if (camera != null) {
            return;
        }
        try {
            // Camera.open() opens the first back-facing camera and returns null when there is
            // none; it throws a RuntimeException when the camera is busy.
            camera = Camera.open();
        } catch (RuntimeException e) {
            XLog.i(getClass().getSimpleName() + " open camera: " + e);
        }
        // Covers both the null return and the exception: a toast, then the screen closes.
        if (camera == null) {
            ToastMessage(R.string.cam_open_failed);
            finish();
            return;
        }
        int orientation = getDisplayOrientation();
        camera.setDisplayOrientation(orientation);
        // Parameters are set before the preview starts, so the subclass's settings apply from the
        // first frame.
        setUpCamera(camera, orientation);
        if (hasSurface) {
            startPreview();
        }
    }

    protected void startPreview() {
        try {
            // An IOException is only logged, and the preview then stays dark.
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
        } catch (IOException e) {
            XLog.i(getClass().getSimpleName() + " preview: " + e);
        }
    }

    protected void closeCamera() {
        if (camera != null) {
            // The preview callback is cleared first, so a subclass that set one gets no more
            // frames from a camera being released.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            // Reset to null so that the next onResume opens the camera again.
            camera = null;
        }
    }

    /**
     * Degrees to turn the preview of the back camera (Camera.open()) for the current display.
     */
    private int getDisplayOrientation() {
        // getRotation gives 0 to 3, which becomes 0, 90, 180 or 270 degrees.
        int degrees = getWindowManager().getDefaultDisplay().getRotation() * 90;
        // the usual mounting when the device reports no camera info
        int orientation = 90;
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Takes the first back camera, the same one Camera.open() opens.
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                orientation = info.orientation;
                break;
            }
        }
        // Adding 360 keeps the result non-negative. A camera mounted at 90 gives 90 on a display
        // at 0 and (90 - 90 + 360) % 360 = 0 on a display at 90; a mounting of 0 with a display at
        // 270 gives 90.
        return (orientation - degrees + 360) % 360;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        hasSurface = true;
        // If the camera is not open yet, openCamera starts the preview once it opens.
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The camera is released in onPause; this flag only keeps startPreview from running
        // without a surface.
        hasSurface = false;
    }
}
