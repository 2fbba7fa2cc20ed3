package sdk.webview.fmc.com.fmcsdk.activity;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

import sdk.webview.fmc.com.fmcsdk.R;
import sdk.webview.fmc.com.fmcsdk.util.TitleBar;
import sdk.webview.fmc.com.fmcsdk.util.XLog;

/**
 * Scans a QR code or barcode from the camera preview. Extra "bletooth": "0" from the server
 * address screen, "1" from the H5 page. Result RESULT_OK with "scan_result" (the text) and
 * "isscan" (boolean: true when the text is the code itself, false for a URL holding the code).
 */
public class CaptureActivity extends CameraPreviewActivity implements Camera.PreviewCallback {

    private int displayOrientation;
    private int previewWidth;
    private int previewHeight;
    private boolean handled;
    private final MultiFormatReader reader = new MultiFormatReader();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_capture;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        TitleBar titlebar = (TitleBar) findViewById(R.id.titlebar);
        titlebar.setTitle(getString(R.string.cam_capture_title));
        TextView tvHint = (TextView) findViewById(R.id.capture_hint);
        // "1": a code for the H5 page; "0": the server address
        tvHint.setText("1".equals(getIntent().getStringExtra("bletooth"))
                ? R.string.cam_capture_hint_code : R.string.cam_capture_hint_address);

        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.QR_CODE,
                BarcodeFormat.DATA_MATRIX, BarcodeFormat.CODE_128, BarcodeFormat.CODE_39,
                BarcodeFormat.CODE_93, BarcodeFormat.EAN_13, BarcodeFormat.EAN_8,
                BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.ITF));
        reader.setHints(hints);
        initPreview((SurfaceView) findViewById(R.id.capture_preview));
    }

    @Override
    protected void openCamera() {
        if (!handled) {
            super.openCamera();
        }
    }

    @Override
    protected void setUpCamera(Camera camera, int orientation) {
        displayOrientation = orientation;
        Camera.Parameters parameters = camera.getParameters();
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            camera.setParameters(parameters);
        }
        Camera.Size size = parameters.getPreviewSize();
        previewWidth = size.width;
        previewHeight = size.height;
        camera.setPreviewCallback(this);
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (handled || data == null || data.length < previewWidth * previewHeight) {
            return;
        }
        String text;
        if (displayOrientation == 90 || displayOrientation == 270) {
            // upright as on screen, so that a barcode held level reads across its bars
            text = decode(rotateLuminance(data, previewWidth, previewHeight), previewHeight, previewWidth);
        } else {
            text = decode(data, previewWidth, previewHeight);
        }
        if (text != null) {
            handleResult(text);
        }
    }

    /**
     * Decodes one NV21 / YUV preview frame (only its Y plane is read); null when no code is found.
     */
    public String decode(byte[] data, int width, int height) {
        if (data == null || data.length < width * height) {
            return null;
        }
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height,
                0, 0, width, height, false);
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
        try {
            return reader.decodeWithState(bitmap).getText();
        } catch (ReaderException e) {
            return null;
        } finally {
            reader.reset();
        }
    }

    /**
     * The Y plane turned 90 degrees clockwise: the result is height wide and width high.
     */
    private static byte[] rotateLuminance(byte[] data, int width, int height) {
        byte[] rotated = new byte[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                rotated[x * height + height - 1 - y] = data[y * width + x];
            }
        }
        return rotated;
    }

    private void handleResult(String text) {
        handled = true;
        closeCamera();
        XLog.i("CaptureActivity scan: " + text);
        Intent intent = new Intent();
        intent.putExtra("scan_result", text);
        // H5Activity takes a URL's inner code (Utility.getScanCode) and any other text as it is
        intent.putExtra("isscan", !text.startsWith("http"));
        setResult(RESULT_OK, intent);
        finish();
    }
}
