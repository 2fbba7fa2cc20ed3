/*
 * Takes one still photo with the back camera and saves it where the caller will look for it.
 * CameraPreviewActivity opens the camera and calls setUpCamera, which sets rotation, focus and
 * picture size and clears the taking flag. A shutter tap sets the flag and asks for a JPEG, and
 * the picture callback passes the bytes to savePicture. savePicture either writes the file and
 * ends the screen, or shows a toast, clears the flag and starts the preview again, because taking
 * a picture stops the preview.
 */
package sdk.webview.fmc.com.fmcsdk.activity;

import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceView;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import sdk.webview.fmc.com.fmcsdk.R;
import sdk.webview.fmc.com.fmcsdk.util.ImageUtils;
import sdk.webview.fmc.com.fmcsdk.util.TitleBar;
import sdk.webview.fmc.com.fmcsdk.util.XLog;

/**
 * In-app camera: the shutter writes the JPEG to ImageUtils.getH5ImagePath(extra "imagename") and
 * returns RESULT_OK. The picture carries the turn in its EXIF data (Parameters.setRotation),
 * which ImageEditActivity applies.
 */
public class CameraActivity extends CameraPreviewActivity implements View.OnClickListener {

    private View shutter;
    /**
     * Read once in init and handed to ImageUtils.getH5ImagePath to build the target file path.
     */
    private String imageName;
    /**
     * True from a shutter tap until the save fails or the camera is set up again, so a second tap
     * cannot call takePicture before the first picture is handled.
     */
    private boolean taking;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_camera;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        TitleBar titlebar = (TitleBar) findViewById(R.id.titlebar);
        titlebar.setTitle(getString(R.string.res_take_photo));
        imageName = getIntent().getStringExtra("imagename");

        shutter = findViewById(R.id.camera_shutter);
        shutter.setOnClickListener(this);
        // Only shows the preview and asks for permission; the camera itself is opened from
        // onResume.
        initPreview((SurfaceView) findViewById(R.id.camera_preview));
    }

    @Override
    protected void setUpCamera(Camera camera, int orientation) {
        Camera.Parameters parameters = camera.getParameters();
        // for the back camera the picture turns by the same degrees as the preview
        parameters.setRotation(orientation);
        List<String> focusModes = parameters.getSupportedFocusModes();
        // Continuous focus is set only when the device lists it; otherwise the camera's default
        // focus mode stays.
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
        // the largest picture; ImageEditActivity compresses it afterwards
        List<Camera.Size> sizes = parameters.getSupportedPictureSizes();
        if (sizes != null && !sizes.isEmpty()) {
            // Keeps the size with the most pixels, and the earlier one on a tie: for 4000x3000
            // (12,000,000) and 1920x1080 (2,073,600), the 4000x3000 size wins whatever the order.
            Camera.Size largest = sizes.get(0);
            for (Camera.Size size : sizes) {
                if (size.width * size.height > largest.width * largest.height) {
                    largest = size;
                }
            }
            parameters.setPictureSize(largest.width, largest.height);
        }
        // Rotation, focus and size are applied in one call, before openCamera starts the preview.
        camera.setParameters(parameters);
        // The camera is reopened after onPause, so a flag left set by a picture that was cut short
        // would otherwise block the shutter for good.
        taking = false;
    }

    @Override
    public void onClick(View v) {
        // camera is null before the permission is granted and after onPause, so taps are ignored
        // then.
        if (v == shutter && camera != null && !taking) {
            taking = true;
            // Only the JPEG callback is given; the shutter and raw callbacks are null.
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
        // A null or empty array skips the write and goes straight to the failure path below.
        if (jpeg != null && jpeg.length > 0) {
            File file = new File(ImageUtils.getH5ImagePath(imageName, this));
            File dir = file.getParentFile();
            // If the folders cannot be made, FileOutputStream throws an IOException and the
            // failure path runs.
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            // try-with-resources closes the stream on success and on error alike.
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(jpeg);
                out.flush();
                XLog.i("CameraActivity saved " + file.getPath(), this);
                // No data intent is set, so the caller reads the picture from the same H5 image
                // path.
                setResult(RESULT_OK);
                finish();
                // Returning here skips the failure handling after the try block.
                return;
            } catch (IOException e) {
                XLog.i("CameraActivity save: " + e);
            }
        }
        // Reached on empty data or on a write error; the screen stays open for another try.
        ToastMessage(R.string.cam_save_failed);
        taking = false;
        // The preview restarts only if both camera and surface exist; otherwise surfaceCreated or
        // openCamera starts it later.
        if (camera != null && hasSurface) {
            startPreview();
        }
    }
}
