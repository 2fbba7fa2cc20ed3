package com.telvator.client.app.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.telvator.client.app.R;
import com.telvator.client.app.application.FMApplication;

import java.lang.ref.WeakReference;

import sdk.webview.fmc.com.fmcsdk.activity.LoginActivity;
import sdk.webview.fmc.com.fmcsdk.base.BaseActivity;
import sdk.webview.fmc.com.fmcsdk.base.BasePresenter;
import sdk.webview.fmc.com.fmcsdk.util.ImageUtils;
import sdk.webview.fmc.com.fmcsdk.util.Utility;

/**
 * Splash screen that fades in a stored start image over two seconds and then moves to login or the
 * home page. init reads the login flag into islogin and then hands the runnable to the shared
 * application executor. The runnable sleeps on that pool thread and posts message 1 or 2 to the
 * handler. The handler was created on the main thread, so it starts the next screen there.
 */
public class WelcomeActivity extends BaseActivity {
    ImageView imageView1;
    // 是否已登录
    private boolean islogin = false;
    // 控制显示时间的线程句柄
    private final MyHandler handler = new MyHandler(this);
    /**
     * Runs off the main thread, so it only signals the handler and never touches views or starts
     * activities itself.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            try {
                // 休眠2秒
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                // If the sleep is interrupted, the wait ends early but a message is still sent, so
                // navigation still happens.
                logger.info("WelcomeActivity", e.getMessage());
            }
            // 当islogin为false的时候跳转
            if (!islogin) {
                handler.sendEmptyMessage(1);
            } else {
                // 当islogin为true的时候也跳转
                handler.sendEmptyMessage(2);
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_welcome;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        imageView1 = (ImageView) findViewById(R.id.imageView1);
        String imagePath = ImageUtils.getImagePath(sharedPrefs.getString("StartBG", ""), this);
        Bitmap localBitmap = BitmapFactory.decodeFile(imagePath);
        // decodeFile gives null when nothing is stored under StartBG or the file cannot be
        // decoded, and the ImageView then keeps whatever the layout set.
        if (localBitmap != null) {
            imageView1.setImageBitmap(localBitmap);
        }
        imageView1.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // Goes from fully transparent to opaque in 2000 ms, matching the runnable's two-second
        // sleep.
        AlphaAnimation localAlphaAnimation = new AlphaAnimation(0.0F, 1.0F);
        localAlphaAnimation.setDuration(2000L);
        imageView1.setAnimation(localAlphaAnimation);
        // 判断是否登录
        islogin = sharedPrefs.getBoolean("fmc_islogin", false);
        ((FMApplication) getApplication()).getExecutor().execute(runnable);
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    private class MyHandler extends Handler {
        /**
         * The weak reference lets the activity be collected if it is destroyed while the delay is
         * still pending.
         */
        private final WeakReference<WelcomeActivity> mActivty;

        public MyHandler(WelcomeActivity activity) {
            mActivty = new WeakReference<WelcomeActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {

            WelcomeActivity activity = mActivty.get();
            super.handleMessage(msg);
            // Skips navigation when the activity is gone or already finishing, for example when
            // the user left during the splash.
            if (activity != null && !activity.isFinishing()) {
                switch (msg.what) {
                    // 进入登录页面
                    case 1:
                        activity.startActivity(new Intent(activity,
                                LoginActivity.class));
                        activity.finish();
                        break;
                    case 2:
                        // 跳转到应用首页
                        Utility.startLoginActivityForH5Home(WelcomeActivity.this);
                        activity.finish();
                        break;
                    default:
                        break;
                }
            }
        }

    }

}
