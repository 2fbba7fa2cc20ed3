/*
 * Shows the given message in a dialog that is 80% of the screen width and cannot be cancelled by
 * the user.
 */
package sdk.webview.fmc.com.fmcsdk.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import sdk.webview.fmc.com.fmcsdk.R;

/**
 * Shown while the images kept offline are uploaded; the caller dismisses it when they are done.
 */
public class UploadIamgeDialog extends Dialog {

    /**
     * Kept only to read the display metrics when the dialog is created.
     */
    private Context context;
    private String msg;

    public UploadIamgeDialog(Context context, String msg) {
        super(context, R.style.Dialog);
        this.context = context;
        this.msg = msg;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_upload_image);
        // Back and outside touches do not close it, so only the caller's dismiss does.
        setCancelable(false);

        TextView tv_message = (TextView) findViewById(R.id.tv_message);
        tv_message.setText(msg);

        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics(); // 获取屏幕尺寸
        // On a 1080 px wide screen the dialog is 864 px wide.
        lp.width = (int) (metrics.widthPixels * 0.8);
        dialogWindow.setAttributes(lp);
    }

}
