/*
 * Loading dialog that shows an animated GIF and an optional caption, drawn at 90% opacity. The
 * caption text and its visibility are kept in fields, so they can be set before onCreate builds
 * the views and are applied to the TextView once it exists. Only the constructor taking a message
 * shows the caption from the start; setText and its aliases always make it visible.
 */
package sdk.webview.fmc.com.fmcsdk.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import sdk.webview.fmc.com.fmcsdk.R;

public class FMCProgressDialog extends Dialog {

    private String msg = "";
    private Context context;
    //默认不显示
    private int textViewVisible;
    private TextView textView;


    public FMCProgressDialog(Context context) {
        super(context, R.style.loadingDialogStyle);
        this.context = context;
        textViewVisible = View.GONE;
    }

    public FMCProgressDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        textViewVisible = View.GONE;
    }

    public FMCProgressDialog(Context context, String msg) {
        super(context, R.style.loadingDialogStyle);
        this.msg = msg;
        this.context = context;
        textViewVisible = View.VISIBLE;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_loading);
        this.initView();
    }

    private void initView() {
        textView = (TextView) findViewById(R.id.tv);
        GifView loading_gifview = (GifView) findViewById(R.id.loading_gifview);
        loading_gifview.setGifResource(R.drawable.loading);
        textView.setText(msg);
        textView.setVisibility(textViewVisible);
        this.setCanceledOnTouchOutside(true);
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        // Alpha 0.9 makes the whole dialog window slightly see-through.
        attributes.alpha = 0.9f;
        getWindow().setAttributes(attributes);
        this.setCancelable(false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back dismisses the dialog directly, bypassing setCancelable(false); returning true
        // consumes every key, so no key reaches the default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (this.isShowing()) {
                    this.dismiss();
                }
                break;
            default:
                break;
        }

        return true;
    }

    public void setText(String text) {
        msg = text;
        textViewVisible = View.VISIBLE;
        // textView is null before onCreate; the stored values are applied later in initView.
        if (textView != null) {
            textView.setText(msg);
            textView.setVisibility(textViewVisible);
        }
    }

    public void setText(int resource) {
        // Resolves the string resource through the Context given to the constructor.
        setText(context.getString(resource));
    }

    public void setMessage(String text) {
        setText(text);
    }

    public void setMessage(int resource) {
        setText(resource);
    }

    public void setTextVisibility(int visibility) {

        // Values other than VISIBLE, INVISIBLE or GONE are ignored.
        if (View.VISIBLE == visibility || View.INVISIBLE == visibility || View.GONE == visibility) {
            textViewVisible = visibility;
            if (textView != null) {
                textView.setVisibility(textViewVisible);
            }
        }
    }


}
