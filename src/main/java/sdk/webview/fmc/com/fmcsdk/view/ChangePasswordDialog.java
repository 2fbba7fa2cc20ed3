/*
 * Collects the current password and a new one typed twice, validates them against the saved user
 * and a password-strength preference, and only then hands all three strings to the listener's
 * doConfirm. Each failed check shows one toast and stops. The checks run in this order: the
 * current password matches the saved user's, the two new entries match, the new one differs from
 * the current one, then the length and character rules. Cancel calls doCancel and leaves the
 * dialog open for the listener to close.
 */
package sdk.webview.fmc.com.fmcsdk.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import sdk.webview.fmc.com.fmcsdk.R;
import sdk.webview.fmc.com.fmcsdk.util.UserHelper;
import sdk.webview.fmc.com.fmcsdk.util.XLog;

public class ChangePasswordDialog extends Dialog {
    private Context context;
    private ClickListenerInterface clickListenerInterface;
    private EditText et_initial_password;
    private EditText et_new_password;
    private EditText et_again_new_password;


    public ChangePasswordDialog(Context context) {
        super(context, R.style.Dialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_password_dialog);

        TextView confirm = (TextView) findViewById(R.id.confirm);
        TextView cancel = (TextView) findViewById(R.id.cancel);
        et_initial_password = (EditText) findViewById(R.id.et_initial_password);
        et_new_password = (EditText) findViewById(R.id.et_new_password);
        et_again_new_password = (EditText) findViewById(R.id.et_again_new_password);
        confirm.setOnClickListener(new clickListener());
        cancel.setOnClickListener(new clickListener());

        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics(); // 获取屏幕尺寸
        lp.width = (int) (metrics.widthPixels * 0.9); // 宽度设置为屏幕的0.9
        dialogWindow.setAttributes(lp);


    }

    public void setClicklistener(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }

    private class clickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.confirm) {
                // Leading and trailing spaces are trimmed, so " abc123 " is compared as "abc123".
                String oldpsd = et_initial_password.getText().toString().trim();
                String newpsd = et_new_password.getText().toString().trim();
                String chkpsd = et_again_new_password.getText().toString().trim();
                //判断初始密码是否正确
                checkPassword(oldpsd, newpsd, chkpsd);
            } else if (id == R.id.cancel) {
                clickListenerInterface.doCancel();
            }
        }
    }

    private void checkPassword(String oldpsd, String newpsd, String chkpsd) {
        // psd_level defaults to "0"; only the value "1" turns on the stricter rules.
        String psdLevel = PreferenceManager.getDefaultSharedPreferences(context).getString("psd_level","0");
        XLog.i("psdLevel--" + psdLevel);
        // Needs an exact, case-sensitive match with the password stored on UserHelper's saved user
        // record.
        if (oldpsd.equals(UserHelper.getSavedUser().getRecord().getPassword())) {
            //判断两次密码是否一致
            if (newpsd.equals(chkpsd)) {
                if (newpsd.equals(oldpsd)) {
                    Toast.makeText(context, R.string.msg_setting_psdequalsodlpsw, Toast.LENGTH_SHORT).show();
                } else {
                    // Fewer than 6 characters fails at every level; level 1 shows the same length
                    // message here as its 8-character check below.
                    if (newpsd.length() < 6) {
                        if (psdLevel.equals("1")) {
                            Toast.makeText(context, R.string.msg_setting_psdlengtherror8, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context, R.string.msg_setting_psdlengtherror, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        if (psdLevel.equals("1")) {//选择高级别的密码
                            // At level 1, a 7-character password such as "Abc1234" passes the
                            // 6-character check but fails here, while "Abcd1234" passes both the
                            // length check and the character check.
                            if (newpsd.length() < 8) {
                                Toast.makeText(context, R.string.msg_setting_psdlengtherror8, Toast.LENGTH_SHORT).show();
                                return;
                            }
                            if (!isContainAll(newpsd)) {
                                Toast.makeText(context, R.string.msg_setting_psdlengtherror_letter, Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                        // Reached only when every check passes, at which point chkpsd equals
                        // newpsd.
                        clickListenerInterface.doConfirm(oldpsd, newpsd, chkpsd);
                    }
                }
            } else {
                Toast.makeText(context, R.string.hint_setting_psdisdifferent, Toast.LENGTH_SHORT).show();
            }

        } else {
            Toast.makeText(context, R.string.msg_setting_psdiserror, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns true only when the password has at least one digit, one lowercase letter and one
     * uppercase letter, and consists solely of ASCII letters and digits. Character.isDigit and
     * isLowerCase also accept non-ASCII characters, but the regex then rejects them. For example,
     * "Abc123" is true, while "abc123", "Abc_123" and the empty string are false.
     */
    public static boolean isContainAll(String password) {


        boolean isDigit = false;//定义一个boolean值，用来表示是否包含数字
        boolean isLowerCase = false;//定义一个boolean值，用来表示是否包含小写字母
        boolean isUpperCase = false;//定义一个boolean值，用来表示是否包含大写字母

        // Each character sets at most one flag, and symbols set none.
        for (int i = 0; i < password.length(); i++) {
            if (Character.isDigit(password.charAt(i))) {
                isDigit = true;
            } else if (Character.isLowerCase(password.charAt(i))) {
                isLowerCase = true;
            } else if (Character.isUpperCase(password.charAt(i))) {
                isUpperCase = true;
            }
        }

        String regex = "^[a-zA-Z0-9]+$";
        return isDigit && isLowerCase && isUpperCase && password.matches(regex);


    }


    public interface ClickListenerInterface {

        public void doConfirm(String oldpsd, String newpsd, String chkpsd);

        public void doCancel();
    }

}
