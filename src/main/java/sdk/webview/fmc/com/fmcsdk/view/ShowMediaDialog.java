/*
 * Shows a full-width dialog anchored to the bottom of its window. The take-photo row always shows,
 * and the album, record-video and video-album rows show only when their flag string equals "1".
 * Every row's tap goes through onClick, which calls the matching method of the
 * ClickListenerInterface given to setClicklistener; the cancel row only dismisses the dialog. A
 * listener must be set before any row other than cancel is tapped, because onClick calls it
 * directly.
 */
package sdk.webview.fmc.com.fmcsdk.view;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import sdk.webview.fmc.com.fmcsdk.R;

/**
 * The choice of photo, album, video recording and video album, from the bottom of the screen.
 * The photo is always offered; each other choice only where its flag is "1".
 */
public class ShowMediaDialog extends Dialog implements View.OnClickListener {
    /**
     * Set only through setClicklistener and read on each tap.
     */
    private ClickListenerInterface clickListenerInterface;
    private String openAlbum;
    private String openRecordVideo;
    private String openVideoAlbum;

    /**
     * Any flag other than exactly "1", including null, hides its row.
     */
    public ShowMediaDialog(Context context, String openAlbum, String openRecordVideo, String openVideoAlbum) {
        super(context, R.style.Dialog);
        this.openAlbum = openAlbum;
        this.openRecordVideo = openRecordVideo;
        this.openVideoAlbum = openVideoAlbum;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_show_media);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Full width, height from the layout's content, placed at the bottom edge.
        lp.width = ActionBar.LayoutParams.MATCH_PARENT;
        lp.height = ActionBar.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        dialogWindow.setAttributes(lp);
        findViewById(R.id.rl_take_photo).setOnClickListener(this);
        showChoice(R.id.rl_select_album, openAlbum);
        showChoice(R.id.rl_record_video, openRecordVideo);
        showChoice(R.id.rl_select_video, openVideoAlbum);
        findViewById(R.id.ll_cancel).setOnClickListener(this);
    }

    /**
     * Looks up the row by id, shows it only for flag "1" and always attaches this dialog as its
     * click listener.
     */
    private void showChoice(int id, String flag) {
        View choice = findViewById(id);
        choice.setVisibility("1".equals(flag) ? View.VISIBLE : View.GONE);
        // A hidden row gets the listener too, but a GONE view takes no taps.
        choice.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_take_photo) {
            clickListenerInterface.takePhoto();
        } else if (v.getId() == R.id.rl_select_album) {
            clickListenerInterface.selectAlubm();
        } else if (v.getId() == R.id.rl_record_video) {
            clickListenerInterface.recordVideo();
        } else if (v.getId() == R.id.rl_select_video) {
            clickListenerInterface.selectVideo();
        } else if (v.getId() == R.id.ll_cancel) {
            // Cancel calls no listener method.
            this.dismiss();
        }
    }

    public void setClicklistener(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }

    public interface ClickListenerInterface {

        public void takePhoto();

        public void selectAlubm();

        public void recordVideo();

        public void selectVideo();
    }

}
