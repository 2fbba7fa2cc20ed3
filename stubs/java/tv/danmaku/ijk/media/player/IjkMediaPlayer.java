// Stand-in for ijkplayer (tv.danmaku.ijk.media.player), which no registry serves: only what this app calls.
// There are no native libraries: playback is handed on to android.media.MediaPlayer, so only the
// schemes and formats that MediaPlayer supports play (http, https, rtsp, HLS, files; not rtmp).
package tv.danmaku.ijk.media.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.IOException;

public class IjkMediaPlayer implements IMediaPlayer {

    private static final String TAG = "IjkMediaPlayer";
    private static volatile boolean mIsLibLoaded = false;

    private final MediaPlayer mMediaPlayer;
    private OnPreparedListener mOnPreparedListener;
    private OnInfoListener mOnInfoListener;

    /**
     * The stand-in has no native libraries to load; it only records that the call was made.
     */
    public static void loadLibrariesOnce(IjkLibLoader libLoader) {
        synchronized (IjkMediaPlayer.class) {
            if (!mIsLibLoaded) {
                mIsLibLoaded = true;
                Log.i(TAG, "libraries loaded (MediaPlayer stand-in)");
            }
        }
    }

    /**
     * Native profiling has no counterpart in MediaPlayer.
     */
    public static void native_profileBegin(String libName) {
        Log.i(TAG, "profileBegin " + libName + " (not available in the MediaPlayer stand-in)");
    }

    public IjkMediaPlayer() {
        loadLibrariesOnce(null);
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (mOnPreparedListener != null) {
                    mOnPreparedListener.onPrepared(IjkMediaPlayer.this);
                }
            }
        });
        mMediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                return mOnInfoListener != null && mOnInfoListener.onInfo(IjkMediaPlayer.this, what, extra);
            }
        });
    }

    @Override
    public void setDisplay(SurfaceHolder sh) {
        mMediaPlayer.setDisplay(sh);
    }

    @Override
    public void setDataSource(Context context, Uri uri)
            throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        mMediaPlayer.setDataSource(context, uri);
    }

    @Override
    public void prepareAsync() throws IllegalStateException {
        mMediaPlayer.prepareAsync();
    }

    @Override
    public void start() throws IllegalStateException {
        mMediaPlayer.start();
    }

    @Override
    public void pause() throws IllegalStateException {
        mMediaPlayer.pause();
    }

    @Override
    public void stop() throws IllegalStateException {
        mMediaPlayer.stop();
    }

    @Override
    public void release() {
        mOnPreparedListener = null;
        mOnInfoListener = null;
        mMediaPlayer.release();
    }

    @Override
    public boolean isPlaying() {
        return mMediaPlayer.isPlaying();
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        mOnInfoListener = listener;
    }
}
