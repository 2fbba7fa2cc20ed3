/*
 * Hosts a SurfaceView that fills the frame and drives one IjkMediaPlayer at a time through it.
 * setVideoURI calls openVideo, which releases any previous player, builds a new one with internal
 * prepared and info listeners, and prepares it asynchronously. The surface callback attaches or
 * detaches the display independently of that. start either plays a prepared player or sets
 * mStartWhenPrepared, which onPrepared honours, and release resets both flags. The client
 * listeners are read when the player fires, so they can be set before or after setVideoURI.
 */
package sdk.webview.fmc.com.fmcsdk.videoview;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

import sdk.webview.fmc.com.fmcsdk.util.XLog;

/**
 * Plays a stream through IjkMediaPlayer onto a SurfaceView. A new URI replaces the current player;
 * the surface is attached whenever it exists, so preparing does not wait for it.
 */
public class IjkVideoView extends FrameLayout {

    private SurfaceView mSurfaceView;
    /**
     * Null until the surface is created and again after it is destroyed; openVideo passes it to a
     * new player only when it is set.
     */
    private SurfaceHolder mSurfaceHolder;
    /**
     * Null when no URI is set, after release, or after openVideo failed.
     */
    private IMediaPlayer mMediaPlayer;
    private Uri mUri;
    /**
     * True only from onPrepared until the next release; start plays only while it is set.
     */
    private boolean mPrepared;
    // start() called before the player was prepared: start once it is.
    private boolean mStartWhenPrepared;
    private IMediaPlayer.OnPreparedListener mOnPreparedListener;
    private IMediaPlayer.OnInfoListener mOnInfoListener;

    public IjkVideoView(Context context) {
        this(context, null);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSurfaceView = new SurfaceView(context);
        mSurfaceView.getHolder().addCallback(mSHCallback);
        addView(mSurfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    private final SurfaceHolder.Callback mSHCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // Stored so a player opened later can be given the surface in openVideo.
            mSurfaceHolder = holder;
            if (mMediaPlayer != null) {
                mMediaPlayer.setDisplay(holder);
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            mSurfaceHolder = null;
            if (mMediaPlayer != null) {
                // Detached so the player no longer renders to a surface that is gone; the next
                // surfaceCreated attaches the new one.
                mMediaPlayer.setDisplay(null);
            }
        }
    };

    public void setVideoURI(Uri uri) {
        mUri = uri;
        openVideo();
    }

    private void openVideo() {
        // release clears both flags, so a start() called before setVideoURI is dropped: start()
        // then setVideoURI(u) does not play, while setVideoURI(u) then start() plays once
        // prepared.
        release();
        if (mUri == null) {
            return;
        }
        IjkMediaPlayer player = new IjkMediaPlayer();
        player.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                // Set before start() runs below, so that call takes the play branch instead of
                // setting mStartWhenPrepared again; the client listener is told before playback
                // begins.
                mPrepared = true;
                if (mOnPreparedListener != null) {
                    mOnPreparedListener.onPrepared(mp);
                }
                if (mStartWhenPrepared) {
                    start();
                }
            }
        });
        player.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                // Reports false when no client listener is set.
                return mOnInfoListener != null && mOnInfoListener.onInfo(mp, what, extra);
            }
        });
        // Stored before setDataSource so the release() in the catch frees this player.
        mMediaPlayer = player;
        try {
            player.setDataSource(getContext(), mUri);
            if (mSurfaceHolder != null) {
                player.setDisplay(mSurfaceHolder);
            }
            // Returns at once; onPrepared runs later.
            player.prepareAsync();
        } catch (Exception e) {
            XLog.i("IjkVideoView unable to open " + mUri + ": " + e);
            release();
        }
    }

    public void start() {
        if (mMediaPlayer != null && mPrepared) {
            mStartWhenPrepared = false;
            // Skips start on a player that is already playing.
            if (!mMediaPlayer.isPlaying()) {
                mMediaPlayer.start();
            }
        } else {
            mStartWhenPrepared = true;
        }
    }

    public void stopPlayback() {
        if (mMediaPlayer != null) {
            try {
                mMediaPlayer.stop();
            } catch (IllegalStateException e) {
                // Not prepared yet: there is nothing to stop.
            }
        }
        release();
    }

    private void release() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        // Reset even when there is no player, so neither flag carries over to the next video.
        mPrepared = false;
        mStartWhenPrepared = false;
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener l) {
        mOnPreparedListener = l;
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener l) {
        mOnInfoListener = l;
    }
}
