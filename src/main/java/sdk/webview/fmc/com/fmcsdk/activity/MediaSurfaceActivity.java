/*
 * Plays a video clip, with playback tied to the life of the surface. The first surfaceCreated
 * builds the player and prepares it asynchronously, and onPrepared starts it only if a surface is
 * still there. When the surface goes away, for example in the background, playback pauses and the
 * display is detached. When a surface comes back, the same player is attached to it and resumed.
 * The prepared and hasSurface flags together decide when start may be called. onVideoSizeChanged
 * fits the view to the clip, and onDestroy releases the player.
 */
package sdk.webview.fmc.com.fmcsdk.activity;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import java.io.IOException;

import sdk.webview.fmc.com.fmcsdk.R;
import sdk.webview.fmc.com.fmcsdk.base.BaseActivity;
import sdk.webview.fmc.com.fmcsdk.base.BasePresenter;
import sdk.webview.fmc.com.fmcsdk.util.TitleBar;
import sdk.webview.fmc.com.fmcsdk.util.XLog;

/**
 * Plays the clip at extra "url" (the H5 page's openSmallVideo) with MediaPlayer on a SurfaceView.
 * The title bar's back arrow closes it.
 */
public class MediaSurfaceActivity extends BaseActivity implements SurfaceHolder.Callback,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnVideoSizeChangedListener {

    private SurfaceView surfaceView;
    private View loading;
    private MediaPlayer mediaPlayer;
    private String url;
    /**
     * Set by the surface callbacks; onPrepared starts playback only while this is true.
     */
    private boolean hasSurface;
    /**
     * True from onPrepared until an error; start and pause are only called while it holds.
     */
    private boolean prepared;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_media_surface;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        TitleBar titlebar = (TitleBar) findViewById(R.id.titlebar);
        titlebar.setTitle(getString(R.string.cam_media_title));
        url = getIntent().getStringExtra("url");
        surfaceView = (SurfaceView) findViewById(R.id.media_surface);
        loading = findViewById(R.id.media_loading);
        surfaceView.getHolder().addCallback(this);
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        hasSurface = true;
        // The player already exists, so this is a returning surface, not the first one.
        if (mediaPlayer != null) {
            // back from the background: same player, new surface
            mediaPlayer.setDisplay(holder);
            if (prepared) {
                mediaPlayer.start();
            }
            return;
        }
        // With no URL no player is made; the spinner is hidden and the screen stays open.
        if (TextUtils.isEmpty(url)) {
            playFailed();
            return;
        }
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnVideoSizeChangedListener(this);
        try {
            mediaPlayer.setDataSource(url);
            mediaPlayer.setDisplay(holder);
            // Returns at once; the outcome arrives in onPrepared or onError.
            mediaPlayer.prepareAsync();
        } catch (IOException | RuntimeException e) {
            XLog.i("MediaSurfaceActivity " + url + ": " + e);
            playFailed();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
        if (mediaPlayer != null) {
            if (prepared && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
            // Detached because the surface is about to become invalid.
            mediaPlayer.setDisplay(null);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        loading.setVisibility(View.GONE);
        // The surface may have gone during preparation; in that case the next surfaceCreated
        // starts playback.
        if (hasSurface) {
            mp.start();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        XLog.i("MediaSurfaceActivity error " + what + "/" + extra + ": " + url);
        // Cleared so that a later surfaceCreated does not start a failed player.
        prepared = false;
        playFailed();
        // Returning true marks the error as handled, so MediaPlayer does not go on to call an
        // OnCompletionListener.
        return true;
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        View parent = (View) surfaceView.getParent();
        // Sizes of zero, from an unknown video size or an unmeasured parent, return early and
        // avoid dividing by zero.
        if (width == 0 || height == 0 || parent.getWidth() == 0 || parent.getHeight() == 0) {
            return;
        }
        // the whole clip in the space below the title, in its own proportions
        float scale = Math.min((float) parent.getWidth() / width, (float) parent.getHeight() / height);
        // For a 1080x1600 parent and a 1280x720 clip, the scale is min(0.84375, 2.22) = 0.84375,
        // giving a 1080x607 view.
        ViewGroup.LayoutParams params = surfaceView.getLayoutParams();
        params.width = (int) (width * scale);
        params.height = (int) (height * scale);
        surfaceView.setLayoutParams(params);
    }

    private void playFailed() {
        loading.setVisibility(View.GONE);
        ToastMessage(R.string.cam_media_play_failed);
    }

    @Override
    protected void onDestroy() {
        if (mediaPlayer != null) {
            // Frees the player's resources; clearing the field keeps it from being used again.
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }
}
