/*
 * The constructor only stores the title and hint, because the views exist only after onCreate runs
 * when the dialog is created. onCreate binds the views and attaches one clickListener class to
 * both buttons. That listener branches on the view id and calls the ClickListenerInterface:
 * doConfirm with the trimmed field text, doCancel with nothing. Neither button dismisses the
 * dialog in this code; that is left to the listener.
 */
package sdk.webview.fmc.com.fmcsdk.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import sdk.webview.fmc.com.fmcsdk.R;

/**
 * Asks for one line of text (phone, e-mail): a title, a field with a hint, confirm and cancel.
 */
public class EditTextDialog extends Dialog {

    /**
     * Used only to read the screen width in onCreate.
     */
    private Context context;
    private ClickListenerInterface clickListenerInterface;
    /**
     * Null until onCreate; read when confirm is clicked.
     */
    private EditText et_content;
    private String title;
    private String hint;

    public EditTextDialog(Context context, String title, String hint) {
        super(context, R.style.Dialog);
        this.context = context;
        this.title = title;
        this.hint = hint;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_edit_text);

        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        et_content = (EditText) findViewById(R.id.et_content);
        TextView confirm = (TextView) findViewById(R.id.confirm);
        TextView cancel = (TextView) findViewById(R.id.cancel);
        tv_title.setText(title);
        et_content.setHint(hint);
        confirm.setOnClickListener(new clickListener());
        cancel.setOnClickListener(new clickListener());

        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics(); // 获取屏幕尺寸
        // Example: a 1080 px wide screen gives a 972 px dialog.
        lp.width = (int) (metrics.widthPixels * 0.9); // 宽度设置为屏幕的0.9
        dialogWindow.setAttributes(lp);
    }

    /**
     * Must be set before a button is clicked, as onClick calls the listener without a null check.
     */
    public void setClicklistener(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }

    private class clickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.confirm) {
                clickListenerInterface.doConfirm(et_content.getText().toString().trim());
            } else if (id == R.id.cancel) {
                clickListenerInterface.doCancel();
            }
        }
    }

    public interface ClickListenerInterface {

        public void doConfirm(String content);

        public void doCancel();
    }

}
