package sdk.webview.fmc.com.fmcsdk.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.RelativeLayout;

import sdk.webview.fmc.com.fmcsdk.R;
import sdk.webview.fmc.com.fmcsdk.base.BaseActivity;
import sdk.webview.fmc.com.fmcsdk.base.BasePresenter;
import sdk.webview.fmc.com.fmcsdk.util.TitleBar;

/**
 * The app's notification settings. The sound and vibrate switches are on SettingActivity; this
 * screen leads to the system's settings for the app's notifications.
 */
public class NotifySettingActivity extends BaseActivity implements View.OnClickListener {
    TitleBar titlebar;
    RelativeLayout rlSystemNotify;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_notify_setting;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        titlebar = (TitleBar) findViewById(R.id.titlebar);
        rlSystemNotify = (RelativeLayout) findViewById(R.id.rl_system_notify);
        titlebar.setTitle(getString(R.string.res_notify_setting));
        rlSystemNotify.setOnClickListener(this);
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    public void onClick(View v) {
        if (v == rlSystemNotify) {
            Intent intent;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
            } else {
                // Before Android 8 there is no notification page of its own: the app's details.
                intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", getPackageName(), null));
            }
            startActivity(intent);
        }
    }
}
