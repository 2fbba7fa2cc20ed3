/*
 * Shows an about screen with an optional background image and a version label. The image path
 * comes from the "AboutBG" value in sharedPrefs, resolved through ImageUtils.getImagePath. The
 * label combines the installed package's versionName with a time string. When the
 * default-preferences flag "IS_SDK" is false, the time comes from the "FMC_VERSION_TIME" manifest
 * metadata; otherwise a fixed string is used. No presenter is created.
 */
package sdk.webview.fmc.com.fmcsdk.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import sdk.webview.fmc.com.fmcsdk.R;
import sdk.webview.fmc.com.fmcsdk.base.BaseActivity;
import sdk.webview.fmc.com.fmcsdk.base.BasePresenter;
import sdk.webview.fmc.com.fmcsdk.util.ImageUtils;
import sdk.webview.fmc.com.fmcsdk.util.TitleBar;
import sdk.webview.fmc.com.fmcsdk.util.Utility;

public class AboutActivity extends BaseActivity {
    TitleBar titlebar;
    TextView aboutVersion;
    ImageView ivAbout;
    private String version;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_about;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        titlebar = (TitleBar) findViewById(R.id.titlebar);
        aboutVersion = (TextView) findViewById(R.id.about_version);
        ivAbout = (ImageView) findViewById(R.id.iv_about);

        // decodeFile returns null when the path cannot be decoded, so the image is only replaced
        // when a real bitmap loads and the layout's own image stays otherwise.
        Bitmap localBitmap = BitmapFactory.decodeFile(ImageUtils.getImagePath(sharedPrefs.getString("AboutBG", ""),this));
        if (localBitmap != null) {
            ivAbout.setImageBitmap(localBitmap);
        }
        titlebar.setTitle(getString(R.string.about));

        PackageInfo packageInfo = null;
        try {
            PackageManager packageManager = getPackageManager();
            packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            logger.info("AboutActivity", e.getMessage());
        }
        version = packageInfo.versionName;
        // The flag is read from PreferenceManager's default preferences, not through the
        // sharedPrefs field used for "AboutBG".
        boolean isSdk = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("IS_SDK", false);
        if (!isSdk) {
            String time = (String) Utility.getMetaData(context, "FMC_VERSION_TIME");
            if (!TextUtils.isEmpty(time)) {
                // Only the second underscore-separated segment is shown, so a value "a_b" puts "b"
                // after the version. An empty or missing value leaves the label untouched.
                String[] split = time.split("_");
                aboutVersion.setText(String.format(getString(R.string.version), version, split[1]));
            }
        } else {
            // In SDK mode the label always uses this fixed time string instead of manifest
            // metadata.
            String time = "20191021165201";
            aboutVersion.setText(String.format(getString(R.string.version), version, time));
        }

    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }
}
