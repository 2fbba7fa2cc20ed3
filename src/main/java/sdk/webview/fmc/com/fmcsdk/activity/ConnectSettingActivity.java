/*
 * Lets the user type or scan the server base address and stores it in sharedPrefs under
 * "base_address_url". Launching with "isScan" true opens CaptureActivity at once. The scanned text
 * comes back in onActivityResult, where getCharacterPosition cuts it down to scheme and host
 * before it fills the field. The OK button validates the field, saves it without a trailing slash
 * and finishes.
 */
package sdk.webview.fmc.com.fmcsdk.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import sdk.webview.fmc.com.fmcsdk.R;
import sdk.webview.fmc.com.fmcsdk.base.BaseActivity;
import sdk.webview.fmc.com.fmcsdk.base.BasePresenter;
import sdk.webview.fmc.com.fmcsdk.view.LoginFrameStyleColorButton;

public class ConnectSettingActivity extends BaseActivity implements View.OnClickListener {


    EditText address;

    TextView tv_title;

    ImageView ivBack;

    LoginFrameStyleColorButton ok_btn;

    /**
     * Request code shared by both scan launches and matched again in onActivityResult.
     */
    final int SCAN_CODE = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_connect_setting;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        address = (EditText) findViewById(R.id.address);
        tv_title = (TextView) findViewById(R.id.tv_title);
        ivBack = (ImageView) findViewById(R.id.iv_back);
        ok_btn = (LoginFrameStyleColorButton) findViewById(R.id.connect_ok);

        boolean isScan = getIntent().getBooleanExtra("isScan", false);
        if (isScan) {
            Intent intent = new Intent(context, CaptureActivity.class);
            intent.putExtra("bletooth", "0");
            startActivityForResult(intent, SCAN_CODE);
        }

        tv_title.setText(getString(R.string.address_setting));
        // Pre-fills the field with the previously saved address, if one exists.
        if (!TextUtils.isEmpty(sharedPrefs.getString("base_address_url", ""))) {
            address.setText(sharedPrefs.getString("base_address_url", ""));
        }
        ok_btn.setOnClickListener(this);
        ivBack.setOnClickListener(this);
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }


    @Override
    public void onClick(View v) {
        if (v == (ok_btn)) {
            if (getText(address).isEmpty()) {
                ToastMessage(R.string.address_not_null);
            } else if (getText(address).length() < 15) {
                ToastMessage(R.string.input_ok_adderss);
            } else if (!(getText(address).substring(0, 7)).equalsIgnoreCase("http://") && !(getText(address).substring(0, 8)).equalsIgnoreCase("https://")) {
                ToastMessage(R.string.input_ok_adderss);
            } else {

                String text = getText(address);

                SharedPreferences.Editor editor = sharedPrefs.edit();

                // 去掉末尾的"/"后保存
                if (text.substring(text.length() - 1).equals("/")) {
                    editor.putString("base_address_url", text.substring(0, text.length() - 1));
                } else {
                    editor.putString("base_address_url", text);
                }

                // apply writes asynchronously, and finish then returns to the calling screen.
                editor.apply();

                finish();
            }
        } else if (v == ivBack) {
            finish();
        }

    }




    /**
     * Starts the same CaptureActivity scan as init, with the same request code, so its result
     * takes the same path.
     */
    public void scanaddress(View view) {
        Intent intent = new Intent(context, CaptureActivity.class);
        intent.putExtra("bletooth", "0");
        startActivityForResult(intent, SCAN_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case SCAN_CODE:
                    String result = data.getStringExtra("scan_result");
                    // Any scan text not starting with "http" is refused with a prompt and the
                    // field stays unchanged.
                    if (!result.startsWith("http")) {
                        ToastMessage(R.string.please_scan);
                    } else {
                        int slashPosition = getCharacterPosition(result);
                        if (slashPosition < 2) {
                            ToastMessage(R.string.please_scan);
                        } else if (slashPosition == 2) {
                            address.setText(result);
                        } else {
                            address.setText(result.substring(0, slashPosition));
                        }
                    }
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Returns two kinds of value: the number of slashes (0 to 2) when fewer than three exist,
     * otherwise the index of the third slash. Callers treat 2 as "use the whole string" and below
     * 2 as invalid.
     */
    public static int getCharacterPosition(String string) {
        //这里是获取"/"符号的位置
        Matcher slashMataher = Pattern.compile("/").matcher(string);
        int mIdx = 0;
        while (slashMataher.find()) {
            mIdx++;
            //当"/"符号第三次出现的位置
            if (mIdx == 3) {
                break;
            }
        }
        // mIdx reaches 3 only when the loop broke on the third match, so start() reports that
        // match's index.
        if (mIdx >= 3) {
            mIdx = slashMataher.start();
        }

        return mIdx;
    }
}
