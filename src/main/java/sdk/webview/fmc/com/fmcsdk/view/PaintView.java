/*
 * setBitmap stores the source, and createCache builds a mutable copy scaled to fit, centred in the
 * view, recording its offset. onSizeChanged, clear and setBitmap all rebuild that copy from
 * srcBitmap, which is never drawn on. Touches are shifted by the offset into bitmap pixels and
 * collected in path, which onDraw draws over the cache until the finger lifts. The path is then
 * drawn into cacheBitmap through cacheCanvas and reset. isMark records whether a stroke was made
 * since the last clear or resize.
 */
package sdk.webview.fmc.com.fmcsdk.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows a bitmap scaled to fit the view and draws the finger's strokes onto it.
 * getCachebBitmap returns the scaled bitmap with the strokes.
 */
public class PaintView extends View {

    /**
     * Shared by the live path and the burn-in, so setPaintColor also recolours a stroke in
     * progress but not strokes already in cacheBitmap.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
    private final Path path = new Path();
    /**
     * Never drawn on; each rebuild starts from it.
     */
    private Bitmap srcBitmap;
    private Bitmap cacheBitmap;
    private Canvas cacheCanvas;
    // where the scaled bitmap sits in the view
    private float bitmapLeft;
    private float bitmapTop;
    private float lastX;
    private float lastY;
    private boolean isMark;

    public PaintView(Context context) {
        this(context, null);
    }

    public PaintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.RED);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // 4 dp: on a density 2.0 screen the stroke is 8 px wide.
        paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
    }

    public void setPaintColor(int color) {
        paint.setColor(color);
    }

    /**
     * Before layout getWidth() is 0, so no cache is made; onSizeChanged builds it once the view
     * has a size. Strokes already in the cache are lost.
     */
    public void setBitmap(Bitmap bitmap) {
        srcBitmap = bitmap;
        createCache(getWidth(), getHeight());
    }

    // drops the marks: the bitmap is shown as it was set
    public void clear() {
        path.reset();
        isMark = false;
        createCache(getWidth(), getHeight());
    }

    public boolean isMark() {
        return isMark;
    }

    /**
     * Returns the live cache, not a copy, so later strokes also land in it; null when there is no
     * bitmap or no size.
     */
    public Bitmap getCachebBitmap() {
        return cacheBitmap;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // the marks are drawn in the scaled bitmap's pixels, so a new scale starts a clean copy
        path.reset();
        isMark = false;
        createCache(w, h);
    }

    private void createCache(int w, int h) {
        // Clearing the cache here also makes onTouchEvent ignore touches.
        if (srcBitmap == null || w <= 0 || h <= 0) {
            cacheBitmap = null;
            cacheCanvas = null;
            invalidate();
            return;
        }
        // Fit-centre example: view 1000x800 and bitmap 500x500 give scale = min(2.0, 1.6) = 1.6,
        // an 800x800 cache at left 100, top 0.
        float scale = Math.min(w / (float) srcBitmap.getWidth(), h / (float) srcBitmap.getHeight());
        // At least 1 px, since a bitmap cannot have a zero side.
        int bw = Math.max(1, Math.round(srcBitmap.getWidth() * scale));
        int bh = Math.max(1, Math.round(srcBitmap.getHeight() * scale));
        Bitmap scaled = Bitmap.createScaledBitmap(srcBitmap, bw, bh, true);
        // A mutable copy is needed for cacheCanvas to draw into, and it keeps strokes off
        // srcBitmap.
        cacheBitmap = scaled.copy(Bitmap.Config.ARGB_8888, true);
        cacheCanvas = new Canvas(cacheBitmap);
        bitmapLeft = (w - bw) / 2f;
        bitmapTop = (h - bh) / 2f;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (cacheBitmap != null) {
            canvas.drawBitmap(cacheBitmap, bitmapLeft, bitmapTop, null);
            // the stroke in progress, over the bitmap
            canvas.save();
            canvas.translate(bitmapLeft, bitmapTop);
            // Clipped to the bitmap, so the live stroke shows only where the burn-in into
            // cacheBitmap can keep it.
            canvas.clipRect(0, 0, cacheBitmap.getWidth(), cacheBitmap.getHeight());
            canvas.drawPath(path, paint);
            canvas.restore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (cacheCanvas == null) {
            // false when nothing is shown, so the gesture is not consumed.
            return false;
        }
        // Example: a touch at (150, 20) with bitmapLeft 100 becomes (50, 20) in bitmap pixels.
        float x = event.getX() - bitmapLeft;
        float y = event.getY() - bitmapTop;
        // getAction is not masked, so second-finger events carry other values and reach default.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                path.reset();
                path.moveTo(x, y);
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                // Curves toward the midpoint of the last and current points, using the last point
                // as control: last (0,0) and now (10,4) end at (5,2), which smooths the line.
                path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                lastX = x;
                lastY = y;
                isMark = true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // the finished stroke goes into the bitmap
                path.lineTo(x, y);
                // Drawn into cacheBitmap, so the stroke stays after path is reset; a cancelled
                // gesture is kept the same way.
                cacheCanvas.drawPath(path, paint);
                path.reset();
                // Set on UP as well, so a tap with no move also counts as a mark.
                isMark = true;
                break;
            default:
                break;
        }
        invalidate();
        // true keeps the MOVE and UP events of this gesture coming to this view.
        return true;
    }
}
