/*
 * Shows a message with a single confirm button in a dialog 90% of the screen wide, and reports the
 * tap to a ClickListenerInterface set through setClicklistener. The constructor stores the message
 * and onCreate applies it. setConfirmText and setMessageText change the views directly, so they
 * only work after onCreate has run, which happens on show.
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

public class BluetoothDialog extends Dialog {

    private Context context;
    private TextView confirm;
    private TextView tv_message;
    private ClickListenerInterface clickListenerInterface;
    private String msg;
    private boolean isClearData = false;
    private String title;
    private View view;


    public BluetoothDialog(Context context,String msg) {
        super(context, R.style.Dialog);
        this.context = context;
        this.msg = msg;
    }

    public BluetoothDialog(Context context,String title, String msg) {
        super(context, R.style.Dialog);
        this.context = context;
        this.msg = msg;
        this.title = title;
        isClearData = true;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bluetooth_dialog);

        confirm = (TextView) findViewById(R.id.confirm);
        tv_message = (TextView) findViewById(R.id.tv_message);
        tv_message.setText(msg);
        confirm.setOnClickListener(new clickListener());

        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics(); // 获取屏幕尺寸
        // On a 1080-pixel-wide screen, for example, the width becomes (int)(1080 * 0.9) = 972
        // pixels; the height keeps the window's default.
        lp.width = (int) (metrics.widthPixels * 0.9); // 宽度设置为屏幕的0.9
        dialogWindow.setAttributes(lp);
    }

    public void setConfirmText(String text) {
        // confirm is null until onCreate has run, so calling this before show throws
        // NullPointerException.
        confirm.setText(text);
    }

    public void setMessageText(String text) {
        tv_message.setText(text);
    }

    public void setClicklistener(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }

    private class clickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.confirm) {
                // Confirm only calls the listener; the dialog stays open until the listener
                // dismisses it.
                clickListenerInterface.doConfirm();
            }
        }
    }

    public interface ClickListenerInterface {

        public void doConfirm();

    }

}
