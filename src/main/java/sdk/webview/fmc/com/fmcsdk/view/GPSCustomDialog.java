/*
 * Either constructor only stores the texts. onCreate, which runs when the dialog is created,
 * inflates the layout and hides the title view when no title was passed. It wires both buttons to
 * one clickListener that calls doConfirm or doCancel on the ClickListenerInterface by view id, and
 * sets the window width in the same step. Neither button dismisses the dialog here.
 */
package sdk.webview.fmc.com.fmcsdk.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import sdk.webview.fmc.com.fmcsdk.R;

/**
 * A message (with an optional title) and confirm / cancel buttons.
 */
public class GPSCustomDialog extends Dialog {

    private Context context;
    /**
     * Kept as a field so setConfirmText can change the label; null until onCreate.
     */
    private TextView confirm;
    private ClickListenerInterface clickListenerInterface;
    private String msg;
    private String title;

    /**
     * Without a title, title stays null and onCreate hides the title view.
     */
    public GPSCustomDialog(Context context, String msg) {
        super(context, R.style.Dialog);
        this.context = context;
        this.msg = msg;
    }

    public GPSCustomDialog(Context context, String title, String msg) {
        super(context, R.style.Dialog);
        this.context = context;
        this.msg = msg;
        this.title = title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_gps_custom);

        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        TextView tv_message = (TextView) findViewById(R.id.tv_message);
        confirm = (TextView) findViewById(R.id.confirm);
        TextView cancel = (TextView) findViewById(R.id.cancel);
        // the title shows only when one was given
        if (title != null) {
            tv_title.setText(title);
            tv_title.setVisibility(View.VISIBLE);
        } else {
            tv_title.setVisibility(View.GONE);
        }
        tv_message.setText(msg);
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
     * Call only after the dialog is created, for example after show(); before onCreate, confirm is
     * null.
     */
    public void setConfirmText(String text) {
        confirm.setText(text);
    }

    /**
     * Must be set before either button is clicked, as onClick uses it without a null check.
     */
    public void setClicklistener(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }

    private class clickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.confirm) {
                // doConfirm takes no argument, since this dialog collects no input.
                clickListenerInterface.doConfirm();
            } else if (id == R.id.cancel) {
                clickListenerInterface.doCancel();
            }
        }
    }

    public interface ClickListenerInterface {

        public void doConfirm();

        public void doCancel();
    }

}
