/*
 * Plays a GIF resource decoded as a Movie. Each onDraw picks the frame for the time since the
 * first draw and calls invalidate, so the view keeps redrawing while a movie is set. If decoding
 * gave no Movie, the resource is drawn on each draw as a still bitmap. Both constructors give the
 * view a software layer.
 */
package sdk.webview.fmc.com.fmcsdk.view;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

/**
 * Displays Gifs
 */
public class GifView extends View {
    private Movie mMovie;
    /**
     * 0 means not started; the next onDraw stores the current uptime here.
     */
    private long mMovieStart;
    private int resId;

    public GifView(Context context, int resId) {
        super(context);
        this.resId = resId;
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        // try-with-resources closes the stream, and a close failure is ignored.
        try (InputStream in = getResources().openRawResource(resId)) {
            mMovie = Movie.decodeStream(in);
        } catch (IOException e) {
        }
    }

    // from layouts: the GIF is set later with setGifResource
    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public void setGifResource(int resId) {
        this.resId = resId;
        try (InputStream in = getResources().openRawResource(resId)) {
            mMovie = Movie.decodeStream(in);
        } catch (IOException e) {
        }
        // Reset so the new GIF starts from its first frame.
        mMovieStart = 0;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        long now = SystemClock.uptimeMillis();
        if (mMovieStart == 0) {
            mMovieStart = now;
        }
        if (mMovie != null) {
            int dur = mMovie.duration();
            // A zero duration would make the % below throw, so 1000 ms is used instead.
            if (dur == 0) {
                dur = 1000;
            }
            // Example: duration 1200 ms and 3000 ms since start give 3000 % 1200 = 600 ms into the
            // loop.
            int relTime = (int) ((now - mMovieStart) % dur);
            mMovie.setTime(relTime);
            mMovie.draw(canvas, 0, 0);
            invalidate();
        } else if (resId != 0) {
            // There is no invalidate here, so the still image is redrawn only when something else
            // invalidates the view.
            canvas.drawBitmap(BitmapFactory.decodeResource(getResources(), resId), getMatrix(), new Paint());
        }
    }
}
