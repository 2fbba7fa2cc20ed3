/*
 * Bottom-anchored, full-width dialog offering take-photo, pick-from-album and cancel rows. The
 * photo and album rows forward to a ClickListenerInterface given through setClicklistener, which
 * must be set before either row is tapped. Cancel only dismisses the dialog and does not call the
 * listener. The dialog does not dismiss itself after forwarding a choice, so closing it is left to
 * the listener.
 */
package sdk.webview.fmc.com.fmcsdk.view;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import sdk.webview.fmc.com.fmcsdk.R;

public class AvatarSelectDialog extends Dialog implements View.OnClickListener {
    private ClickListenerInterface clickListenerInterface;

    public AvatarSelectDialog(@NonNull Context context) {
        // The one-argument constructor applies the SDK's Dialog style; the other constructors take
        // the theme or the cancel settings from the caller.
        super(context, R.style.Dialog);

    }

    public AvatarSelectDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);

    }

    protected AvatarSelectDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.avatar_select_dialog);
        Window dialogWindow = getWindow();
        // The attributes are changed after setContentView so the window spans the screen width,
        // sizes to its content and sits on the bottom edge.
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = ActionBar.LayoutParams.MATCH_PARENT;
        lp.height = ActionBar.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        dialogWindow.setAttributes(lp);
        RelativeLayout rl_take_photo = (RelativeLayout) findViewById(R.id.rl_take_photo);
        rl_take_photo.setOnClickListener(this);
        RelativeLayout rl_select_album = (RelativeLayout) findViewById(R.id.rl_select_album);
        rl_select_album.setOnClickListener(this);
        LinearLayout ll_cancel = (LinearLayout) findViewById(R.id.ll_cancel);
        ll_cancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_take_photo) {
            clickListenerInterface.takePhoto();
        } else if (v.getId() == R.id.rl_select_album) {
            clickListenerInterface.selectAlubm();
        } else if (v.getId() == R.id.ll_cancel) {
            this.dismiss();
        }
    }

    /**
     * May be called before or after show, because onClick reads the field at click time.
     */
    public void setClicklistener(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }

    public interface ClickListenerInterface {

        public void takePhoto();

        public void selectAlubm();
    }

}
