/*
 * A custom title bar inflated from view_title into this FrameLayout, with a back icon, title text,
 * right-side text and two right-side images. The back icon is shown at construction, and clicking
 * it finishes the hosting activity. Each setter makes its child visible before changing content,
 * and click listeners for the right-side items are attached separately.
 */
package sdk.webview.fmc.com.fmcsdk.util;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import sdk.webview.fmc.com.fmcsdk.R;

public class TitleBar extends FrameLayout implements View.OnClickListener {

    RelativeLayout rlTitlebar;
    ImageView ivBack;
    ImageView ivRight;
    ImageView ivRightTwo;
    TextView tvTitle;
    TextView tvRight;
    private Context context;
    private int[] colors;

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        init();
    }

    private void init() {
        // Inflating with this as root attaches the layout's views directly, so findViewById below
        // can locate them.
        LayoutInflater.from(getContext()).inflate(R.layout.view_title, this);

        ivBack = findViewById(R.id.iv_back);
        ivRight = findViewById(R.id.iv_right);
        ivRightTwo = findViewById(R.id.iv_right_two);
        tvRight = findViewById(R.id.tv_right);
        tvTitle = findViewById(R.id.tv_title);
        rlTitlebar = findViewById(R.id.rl_titlebar);
        // Back is visible by default; hideBack only hides it and leaves the listener attached.
        showBack();
    }

    public void setTitle(String title) {
        tvTitle.setVisibility(VISIBLE);
        tvTitle.setText(title);
    }

    public void showBack() {
        ivBack.setVisibility(VISIBLE);
        ivBack.setOnClickListener(this);
    }

    public void hideBack() {
        ivBack.setVisibility(GONE);
    }

    /**
     * The view's context is cast to Activity, so a ClassCastException is thrown when the bar is
     * created with any other context.
     */
    @Override
    public void onClick(View view) {
        ((Activity) getContext()).finish();
    }

    /**
     * color is a resolved color int, not a resource id; the overload without it keeps the existing
     * text color.
     */
    public void setRightContent(String rightContent, int color) {
        tvRight.setVisibility(VISIBLE);
        tvRight.setTextColor(color);
        tvRight.setText(rightContent);
    }

    public void setRightContent(String rightContent) {
        tvRight.setVisibility(VISIBLE);
        tvRight.setText(rightContent);
    }

    public String getRightContent(){
        return tvRight.getText().toString();
    }

    public void setRightOnClick(OnClickListener listener) {
        tvRight.setOnClickListener(listener);
    }

    /**
     * Shows whatever image the layout already defines for this view.
     */
    public void setRightImage() {
        ivRight.setVisibility(VISIBLE);
    }

    public void setRightImage(int img) {
        ivRight.setVisibility(VISIBLE);
        ivRight.setImageResource(img);
    }

    public void setRightImgOnClick(OnClickListener listener) {
        ivRight.setOnClickListener(listener);
    }

    public void setRightImageTwo() {
        ivRightTwo.setVisibility(VISIBLE);
    }

    public void setRightImageTwo(int img) {
        ivRightTwo.setVisibility(VISIBLE);
        ivRightTwo.setImageResource(img);
    }

    public void setRightImgOnClickTwo(OnClickListener listener) {
        ivRightTwo.setOnClickListener(listener);
    }
}
