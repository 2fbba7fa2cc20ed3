/*
 * Button whose background is a rounded gradient, chosen each time the button is attached to a
 * window. Without saved SystemSetting data it uses a fixed grey top-to-bottom gradient. With data,
 * it runs left to right between the record's title left and right colors, or between a fixed pair
 * when either color is empty. Color.parseColor turns those strings into ints, so they must use a
 * format it accepts, such as "#RRGGBB".
 */
package sdk.webview.fmc.com.fmcsdk.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.Button;

import sdk.webview.fmc.com.fmcsdk.bean.SystemSetting;
import sdk.webview.fmc.com.fmcsdk.util.PreferencesHelper;

/**
 * 渐变色Button
 */

public class FrameStyleColorButton extends Button {

    private int[] colors;


    public FrameStyleColorButton(Context context) {
        super(context);
    }

    public FrameStyleColorButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FrameStyleColorButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        GradientDrawable bg;
        SystemSetting systemSetting = PreferencesHelper.getData(SystemSetting.class);
        if (systemSetting == null){
            colors = new int[]{0xffdbdee5, 0xff989eaa};
             bg = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);

        }else {
            String mobile_title_left_color = systemSetting.getRecord().getMOBILE_TITLE_LEFT_COLOR();
            String mobile_title_right_color = systemSetting.getRecord().getMOBILE_TITLE_RIGHT_COLOR();
            if(TextUtils.isEmpty(mobile_title_left_color) || TextUtils.isEmpty(mobile_title_right_color)){
                colors = new int[]{0xffde6d5b, 0xffbc494b};
            }else {
                colors = new int[]{Color.parseColor(mobile_title_left_color), Color.parseColor(mobile_title_right_color)};
            }
            bg = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);

        }
        // setBackground exists from API 16 on, so older versions use the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            this.setBackgroundDrawable(bg);
        } else {
            this.setBackground(bg);
        }
        // The radius is set after the drawable is attached, but because it is the same object the
        // rounded corners still take effect.
        bg.setCornerRadius(10);
        super.onAttachedToWindow();
    }
}
