package sdk.webview.fmc.com.fmcsdk.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The gradient button of the login screens (server address settings): a FrameStyleColorButton.
 */
public class LoginFrameStyleColorButton extends FrameStyleColorButton {

    public LoginFrameStyleColorButton(Context context) {
        super(context);
    }

    public LoginFrameStyleColorButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoginFrameStyleColorButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
