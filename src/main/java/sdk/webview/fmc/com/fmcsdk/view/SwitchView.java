/*
 * Draws an on/off switch as a rounded track with a round thumb, coloured and placed from the
 * opened field. A tap goes through performClick. With a listener set, the tap only reports the
 * requested direction, and the drawn state stays as it was until the listener calls setState.
 * Without a listener, the switch flips itself.
 */
package sdk.webview.fmc.com.fmcsdk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * An on/off switch. A tap asks the listener to turn it on or off; the listener sets the new state
 * with setState (without a listener the switch flips itself).
 */
public class SwitchView extends View {

    private static final int COLOR_ON = 0xff4cd964;
    private static final int COLOR_OFF = 0xffe5e5e5;
    private static final int COLOR_THUMB = 0xffffffff;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF trackRect = new RectF();
    /**
     * The drawn state; it changes only through setState.
     */
    private boolean opened;
    private OnStateChangedListener listener;

    public SwitchView(Context context) {
        this(context, null);
    }

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    /**
     * invalidate schedules onDraw so the new colour and thumb position appear.
     */
    public void setState(boolean opened) {
        this.opened = opened;
        invalidate();
    }

    public void setOnStateChangedListener(OnStateChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean performClick() {
        if (listener == null) {
            setState(!opened);
        } else if (opened) {
            listener.toggleToOff();
        } else {
            listener.toggleToOn();
        }
        // The superclass still runs any OnClickListener and the accessibility click event after
        // the state handling.
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // The wanted size is 50 by 30 density units plus padding; at density 2 with no padding
        // that is 100 by 60 px, which resolveSize then fits to the parent's spec.
        int width = resolveSize((int) (50 * density) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize((int) (30 * density) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        float height = bottom - top;
        // Padding can leave no room, and then nothing is drawn.
        if (right <= left || height <= 0) {
            return;
        }
        // Half the height makes the track ends semicircles and the thumb fills the track's height.
        float radius = height / 2f;
        trackRect.set(left, top, right, bottom);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(opened ? COLOR_ON : COLOR_OFF);
        canvas.drawRoundRect(trackRect, radius, radius, paint);
        // the thumb sits at the right end when on, at the left end when off
        float inset = height * 0.08f;
        // With left 0, right 100 and radius 30, the centre is at 70 when on and 30 when off.
        float cx = opened ? right - radius : left + radius;
        paint.setColor(COLOR_THUMB);
        canvas.drawCircle(cx, top + radius, radius - inset, paint);
    }

    public interface OnStateChangedListener {

        void toggleToOn();

        void toggleToOff();
    }
}
