/*
 * Login screen. It fills in the last user name saved in sharedPrefs, passes the typed name and
 * password to LoginPresenter, and opens the server settings, the scanner route through
 * ConnectSettingActivity, or the agreement screen. The presenter answers through loginSuccess or
 * connentError. On success the name is saved, the app moves on through
 * Utility.startLoginActivityForH5Home, and this screen finishes.
 */
package sdk.webview.fmc.com.fmcsdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import sdk.webview.fmc.com.fmcsdk.R;
import sdk.webview.fmc.com.fmcsdk.base.BaseActivity;
import sdk.webview.fmc.com.fmcsdk.interfaces.LoginView;
import sdk.webview.fmc.com.fmcsdk.presenter.LoginPresenter;
import sdk.webview.fmc.com.fmcsdk.util.Constant;
import sdk.webview.fmc.com.fmcsdk.util.Utility;

/**
 * 登录: user name and password go to LoginPresenter; the server address is set (typed or scanned)
 * in ConnectSettingActivity, and the privacy agreement is shown by AgreementActivity.
 */
public class LoginActivity extends BaseActivity<LoginView, LoginPresenter> implements LoginView, View.OnClickListener {
    EditText etName;
    EditText etPassword;
    Button btLogin;
    TextView tvSetting;
    TextView tvScan;
    TextView tvAgreement;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        etName = (EditText) findViewById(R.id.et_login_name);
        etPassword = (EditText) findViewById(R.id.et_login_password);
        btLogin = (Button) findViewById(R.id.bt_login);
        tvSetting = (TextView) findViewById(R.id.tv_login_setting);
        tvScan = (TextView) findViewById(R.id.tv_login_scan);
        tvAgreement = (TextView) findViewById(R.id.tv_login_agreement);
        tvAgreement.setText(R.string.user_privacy_agreement);

        // 上次登录的用户名
        etName.setText(sharedPrefs.getString(Constant.LAST_LOGIN_NAME, ""));

        // One listener serves all four views; onClick tells them apart by identity.
        btLogin.setOnClickListener(this);
        tvSetting.setOnClickListener(this);
        tvScan.setOnClickListener(this);
        tvAgreement.setOnClickListener(this);
    }

    @Override
    protected LoginPresenter createPresenter() {
        return new LoginPresenter();
    }

    @Override
    public void onClick(View v) {
        if (v == btLogin) {
            // No check is made here; the typed values go to the presenter as they are.
            presenter.login(getText(etName), getText(etPassword));
        } else if (v == tvSetting) {
            startActivity(new Intent(this, ConnectSettingActivity.class));
        } else if (v == tvScan) {
            // ConnectSettingActivity opens the scanner at once with isScan.
            Intent intent = new Intent(this, ConnectSettingActivity.class);
            intent.putExtra("isScan", true);
            startActivity(intent);
        } else if (v == tvAgreement) {
            startActivity(new Intent(this, AgreementActivity.class));
        }
    }

    @Override
    public void loginSuccess() {
        hideLoading();
        // The name is saved only after a successful login, so the next launch fills in a name that
        // worked; apply writes in the background.
        sharedPrefs.edit().putString(Constant.LAST_LOGIN_NAME, getText(etName)).apply();
        Utility.startLoginActivityForH5Home(this);
        // Finishing removes the login screen, so Back does not return to it.
        finish();
    }

    @Override
    public void connentError() {
        // Only a toast: the fields keep their text for another try.
        ToastMessage(R.string.network_error);
    }
}
