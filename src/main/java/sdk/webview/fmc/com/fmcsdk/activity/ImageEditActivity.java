/*
 * Lets the user draw in red over an image file named by the "imageName" extra, with the path
 * resolved by ImageUtils.getH5ImagePath. initData loads the file at reduced size, straightens 90
 * or 270 degree orientation and hands the bitmap to PaintView. complete either keeps the file as
 * is or overwrites it with the drawn bitmap, then calls ImageUtils.compressIamge. The result code
 * tells the caller whether editing finished.
 */
package sdk.webview.fmc.com.fmcsdk.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import sdk.webview.fmc.com.fmcsdk.R;
import sdk.webview.fmc.com.fmcsdk.base.BaseActivity;
import sdk.webview.fmc.com.fmcsdk.base.BasePresenter;
import sdk.webview.fmc.com.fmcsdk.util.ImageUtils;
import sdk.webview.fmc.com.fmcsdk.util.TitleBar;
import sdk.webview.fmc.com.fmcsdk.view.PaintView;

public class ImageEditActivity extends BaseActivity {


    TitleBar titlebar;
    PaintView paintView;
    Button clear_btn;
    Button ok_btn;
    private String iamgeName;
    Bitmap bitmap;

    @Override
    protected int getLayoutId() {
        return R.layout.imageedit;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        titlebar = (TitleBar) findViewById(R.id.titlebar);
        paintView = (PaintView) findViewById(R.id.paintview);
        clear_btn = (Button) findViewById(R.id.clear_btn);
        ok_btn = (Button) findViewById(R.id.ok_btn);
        initData();
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }


    public void initData() {

        titlebar.setTitle(getString(R.string.iamge_edit));
        paintView.setPaintColor(Color.RED);

        iamgeName = getIntent().getStringExtra("imageName");

        BitmapFactory.Options opts = new BitmapFactory.Options();
        // inSampleSize 2 halves each dimension, so a 4000x3000 photo decodes as 2000x1500, a
        // quarter of the pixels.
        opts.inSampleSize = 2;
        Bitmap cbitmap = BitmapFactory.decodeFile(ImageUtils.getH5ImagePath(iamgeName, this), opts);
        int degree = ImageUtils.readPictureDegree(ImageUtils.getH5ImagePath(iamgeName, this));
        // Only 90 and 270 degree orientations are rotated here, and the rotation is done before
        // the bitmap reaches the paint view.
        if (degree == 90 || degree == 270) {
            cbitmap = ImageUtils.rotaingImageView(degree, cbitmap);
        }
        // If decoding failed, the paint view gets no bitmap.
        if (cbitmap != null) {
            paintView.setBitmap(cbitmap);
        }
    }

    public void clear(View v) {
        paintView.clear();
    }

    public void complete(View v) {
        // With no marks drawn, the file is left as it was and only passed to compressIamge.
        if (!paintView.isMark()) {
            ImageUtils.compressIamge(ImageEditActivity.this, iamgeName);
        } else {
            bitmap = paintView.getCachebBitmap();
            File file = new File(ImageUtils.getH5ImagePath(iamgeName, this));
            // The old file is deleted before the edited bitmap is written to the same path.
            if (file.exists()) file.delete();
            try (FileOutputStream fos = new FileOutputStream(file)) {
                // A false return from compress is turned into an exception, so a failed write
                // takes the RESULT_CANCELED path. The try-with-resources block also closes the
                // stream.
                if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)) throw new IOException();
                fos.flush();
                fos.close();
                ImageUtils.compressIamge(ImageEditActivity.this, iamgeName);
            } catch (Exception e) {
                setResult(RESULT_CANCELED, new Intent());
                finish();
                return;
            }
        }
        // Result code 10 signals completion. The back key or a failed write returns 0 instead.
        setResult(10, new Intent());
        finish();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key reports RESULT_CANCELED, so the caller can tell it apart from the
            // result code 10 that complete sets.
            setResult(RESULT_CANCELED, new Intent());
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

}
