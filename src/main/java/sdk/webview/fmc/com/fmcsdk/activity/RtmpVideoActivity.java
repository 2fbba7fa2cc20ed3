/*
 * Plays a live stream whose URL arrives in the launching intent, using an ijkplayer-based
 * IjkVideoView, and shows the stream's name, type, address and status beside it. init runs
 * initAudio, initView and initVideo in that order, because initVideo needs the URL and views that
 * initView sets up. Playback starts once the player reports it is prepared. Info events show and
 * hide a loading overlay while the stream buffers. Audio focus is requested at start and in
 * onResume, and released in onStop together with stopping playback. A screen button switches to a
 * landscape full-screen layout, and back returns to portrait or closes the screen.
 */
package sdk.webview.fmc.com.fmcsdk.activity;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import sdk.webview.fmc.com.fmcsdk.R;
import sdk.webview.fmc.com.fmcsdk.base.BaseActivity;
import sdk.webview.fmc.com.fmcsdk.base.BasePresenter;
import sdk.webview.fmc.com.fmcsdk.util.TitleBar;
import sdk.webview.fmc.com.fmcsdk.videoview.IjkVideoView;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * @description: 视频播放
 */

public class RtmpVideoActivity extends BaseActivity implements View.OnClickListener {

    private AudioManager mAudioManager;
    /**
     * The starting value 10 is replaced in initAudio by the music stream's maximum times ten.
     */
    private int mMaxVolume = 10;
    /**
     * Holds the stream volume scaled by ten, set once in initAudio.
     */
    private int mCurrentVolume;
    private IjkVideoView mVideoView;
    //loading区域
    private RelativeLayout mLoadingLayout;
    /**
     * Empty until initView copies the "rtmpUrl" extra into it; initVideo and the refresh button
     * both parse it.
     */
    private String mUrl = "";
    private LinearLayout ll_bottom;
    private RelativeLayout rl_top;
    private ImageView iv_screen;
    private TitleBar titlebar;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_rtmp_video;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // Order matters: onResume and onStop use mAudioManager from initAudio, and initVideo uses
        // mUrl and mVideoView from initView.
        initAudio();
        initView();
        initVideo();
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    /**
     * 初始化音频相关
     */
    private void initAudio() {
        //获取audioManager对象
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // While this screen is in front, the hardware volume keys change the music stream that the
        // player uses.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        //请求音频焦点
        mAudioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);
        //获取当前音量最大值,避免使用硬编码
        mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 10;
        //获取当前音量值
        mCurrentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * 10;
    }

    /**
     * 初始化布局
     */
    private void initView() {
        /**
         * 获取intent传递的值
         */
        getIntent().getStringExtra("rtmpId");
        String rtmpName = getIntent().getStringExtra("rtmpName");
        String rtmpType = getIntent().getStringExtra("rtmpType");
        String rtmpAddress = getIntent().getStringExtra("rtmpAddress");
        String rtmpStatus = getIntent().getStringExtra("rtmpStatus");
        mUrl = getIntent().getStringExtra("rtmpUrl");
        titlebar = (TitleBar) findViewById(R.id.titlebar);
        titlebar.setTitle("视频监控");
        TextView tv_video_name = (TextView) findViewById(R.id.tv_video_name);
        tv_video_name.setText(rtmpName);
        TextView tv_video_address = (TextView) findViewById(R.id.tv_video_address);
        tv_video_address.setText(rtmpAddress);
        TextView tv_video_type = (TextView) findViewById(R.id.tv_video_type);
        tv_video_type.setText(rtmpType);
        TextView tv_video_address2 = (TextView) findViewById(R.id.tv_video_address2);
        tv_video_address2.setText(rtmpAddress);
        TextView tv_video_status = (TextView) findViewById(R.id.tv_video_status);
        // The status label shows offline only when the extra is missing or empty; any non-empty
        // value shows online.
        if(TextUtils.isEmpty(rtmpStatus)) {
            tv_video_status.setText("离线");
        } else {
            tv_video_status.setText("在线");
        }


        mVideoView = (IjkVideoView) findViewById(R.id.video_view);
        iv_screen = (ImageView) findViewById(R.id.iv_screen);
        ll_bottom = (LinearLayout) findViewById(R.id.ll_bottom);
        rl_top = (RelativeLayout) findViewById(R.id.rl_top);
        iv_screen.setOnClickListener(this);
        ImageView iv_update = (ImageView) findViewById(R.id.iv_update);
        iv_update.setOnClickListener(this);
        mLoadingLayout = (RelativeLayout) findViewById(R.id.rl_loading_layout);

    }

    /**
     * 初始化视频配置
     */
    private void initVideo() {
        // The ijkplayer native libraries must be loaded before the view creates a player;
        // loadLibrariesOnce loads them only the first time in a process.
        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");

        mVideoView.setVideoURI(Uri.parse(mUrl));

        // The stream cannot play until the player has prepared it, so start() waits for this
        // callback.
        mVideoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                mVideoView.start();
            }
        });
        mVideoView.setOnInfoListener(new IMediaPlayer.OnInfoListener() {

            @Override
            public boolean onInfo(IMediaPlayer mp, int what, int extra) {

                // Rendering start and buffering end both hide the overlay, buffering start shows
                // it again, and every other info code leaves it as it is.
                switch (what) {
                    // 播放器开始渲染
                    case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                    case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                        //loading隐藏操作
                        mLoadingLayout.setVisibility(View.GONE);
                        break;
                    case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                        //loading显示操作
                        mLoadingLayout.setVisibility(View.VISIBLE);
                        break;
                }
                return false;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onStop gives audio focus up, so it is asked for again each time the screen comes back to
        // the front.
        mAudioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stopping playback here means a stream in the background does not keep downloading or
        // playing sound.
        if (mVideoView != null) {
            mVideoView.stopPlayback();
        }
        mAudioManager.abandonAudioFocus(null);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_screen) {
            // The width is read before the orientation request takes effect, so in portrait it is
            // the short side, which becomes the landscape height.
            Display display = getWindowManager().getDefaultDisplay();  //为获取屏幕宽、高
            //宽
            int width = display.getWidth();
            //横屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

            titlebar.setVisibility(View.GONE);
            ll_bottom.setVisibility(View.GONE);
            iv_screen.setVisibility(View.GONE);
            // If the system has no status_bar_height resource, the value stays -1 and the height
            // becomes width + 1.
            int statusBarHeight = -1;//状态栏高度
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                statusBarHeight = getResources().getDimensionPixelSize(resourceId);
            }
            // Example: a width of 1080 px and a 63 px status bar give the video area and its
            // container 1017 px each.
            mVideoView.getLayoutParams().height = width - statusBarHeight;
            rl_top.getLayoutParams().height = width - statusBarHeight;

        } else if (v.getId() == R.id.iv_update) {
            // Setting the URI again restarts the stream; the overlay stays visible until the info
            // listener sees rendering start.
            mLoadingLayout.setVisibility(View.VISIBLE);
            mVideoView.setVideoURI(Uri.parse(mUrl));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A hidden title bar marks full-screen mode, so back first restores the portrait
            // layout and only closes the screen when already in portrait.
            if (titlebar.getVisibility() == View.GONE) {
                titlebar.setVisibility(View.VISIBLE);
                ll_bottom.setVisibility(View.VISIBLE);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                iv_screen.setVisibility(View.VISIBLE);
                // 220 dp is the portrait height restored for both the video and its container.
                mVideoView.getLayoutParams().height = dip2px(220);
                rl_top.getLayoutParams().height = dip2px(220);
            } else {
                finish();
            }
            return true;
        }
        // Other keys, the volume keys among them, get the default handling.
        return super.onKeyDown(keyCode, event);
    }

    public int dip2px(float dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest pixel: 220 dp at density 2.625 is
        // 577.5, which becomes 578.
        return (int) (dpValue * scale + 0.5f);
    }
}
