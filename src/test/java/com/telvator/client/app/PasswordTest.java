/*
 * Tests the profile's change-password dialog. The local checks depend on the psd_level preference:
 * a refused entry shows a toast, keeps the dialog open and sends nothing. An accepted entry posts
 * to the backend, which changes the stored password or answers with its own refusal message.
 */
package com.telvator.client.app;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import sdk.webview.fmc.com.fmcsdk.activity.PresionInfoActivity;
import sdk.webview.fmc.com.fmcsdk.bean.User;
import sdk.webview.fmc.com.fmcsdk.util.UserHelper;

/** The password dialog of the profile: its rules by password level, and the server's refusal. */
public class PasswordTest extends AppTestBase {
    /**
     * Reopened by each open call for the user that call signs in.
     */
    private PresionInfoActivity profile;

    /** The profile of a user signed in with the password saved as the login screen saves it. */
    private void open(String loginId, String password, String level, String saved) {
        // The saved user's password is replaced so that the dialog's old-password check compares
        // against this value and not the one used to sign in.
        signIn(loginId, password);
        User u = UserHelper.getSavedUser();
        u.getRecord().setPassword(saved);
        UserHelper.saveUser(u);
        prefs.edit().putString("psd_level", level).apply();
        profile = start(PresionInfoActivity.class, new Intent(app, PresionInfoActivity.class));
    }

    private Dialog change(String old, String nw, String again) {
        // Clearing toasts means the latest toast can only come from this attempt.
        ShadowToast.reset();
        find(profile, R.id.rl_modify_password).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.et_initial_password)).setText(old);
        ((EditText) d.findViewById(R.id.et_new_password)).setText(nw);
        ((EditText) d.findViewById(R.id.et_again_new_password)).setText(again);
        d.findViewById(R.id.confirm).performClick();
        return d;
    }

    /**
     * Looks only at whether any modifyPassword POST reached the backend.
     */
    private boolean sent() {
        return backend.requests().contains("POST /uc/mobile/modifyPassword");
    }

    @Test
    public void aGoodNewPasswordIsChangedOnTheServer() {
        open("zhangsan", "Zs123456", "1", "Zs123456");
        change("Zs123456", "Abc12345", "Abc12345");
        // Success is waited for through its toast text, and then the backend must hold the new
        // password.
        await("the change", () -> profile.getString(R.string.change_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Abc12345", backend.user("zhangsan").get("password"));
        // the passwords travel in the body, not in the URL that servers and proxies log
        assertFalse(backend.uris().toString().contains("Abc12345"));
    }

    @Test
    public void theDialogsRulesFollowThePasswordLevel() {
        open("admin", "admin123", "0", "admin123");
        // Each row holds the level, old, new and repeated password, then the expected message id.
        // The rows cover a wrong old password, a repeat that differs, a new password equal to the
        // old one, five characters at level 0, five and seven characters at level 1, and at level
        // 1 passwords with no upper-case letter, with no lower-case letter or digit, and with an
        // underscore.
        Object[][] refused = {
                {"1", "wrong123", "Abc12345", "Abc12345", R.string.msg_setting_psdiserror},
                {"1", "admin123", "Abc12345", "Abc12346", R.string.hint_setting_psdisdifferent},
                {"1", "admin123", "admin123", "admin123", R.string.msg_setting_psdequalsodlpsw},
                {"0", "admin123", "abc12", "abc12", R.string.msg_setting_psdlengtherror},
                {"1", "admin123", "Ab123", "Ab123", R.string.msg_setting_psdlengtherror8},
                {"1", "admin123", "Abc1234", "Abc1234", R.string.msg_setting_psdlengtherror8},
                {"1", "admin123", "abcd12345", "abcd12345", R.string.msg_setting_psdlengtherror_letter},
                {"1", "admin123", "ABCDEFGH", "ABCDEFGH", R.string.msg_setting_psdlengtherror_letter},
                {"1", "admin123", "Abc_12345", "Abc_12345", R.string.msg_setting_psdlengtherror_letter},
        };
        for (Object[] c : refused) {
            prefs.edit().putString("psd_level", (String) c[0]).apply();
            Dialog d = change((String) c[1], (String) c[2], (String) c[3]);
            // The new password is the assertion message, so a failure names its row.
            assertEquals(c[2].toString(), profile.getString((Integer) c[4]), ShadowToast.getTextOfLatestToast());
            // A refusal keeps the dialog open, and the test closes it before the next row.
            assertTrue(d.isShowing());
            d.dismiss();
        }
        // idle lets any request that had been queued go out, so the check below would see it.
        idle();
        assertFalse(sent());
        // level 0 asks for six characters of any kind
        prefs.edit().putString("psd_level", "0").apply();
        // At level 0, six lower-case letters pass, and the dialog closes on confirm.
        assertFalse(change("admin123", "abcdef", "abcdef").isShowing());
        await("the level 0 password", () -> "abcdef".equals(backend.user("admin").get("password")));
    }

    @Test
    public void theServerRefusesAWrongOldPasswordWithItsMessage() {
        // the password was changed elsewhere since this device signed in
        open("zhangsan", "Zs123456", "1", "Zs000000");
        // The old password matches the saved one, so the local checks pass and the request is
        // sent. The backend still holds Zs123456 and refuses, showing its message text as the
        // toast.
        change("Zs000000", "Abc12345", "Abc12345");
        await("the server's answer", this::sent);
        await("the refusal", () -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // The refused change leaves the backend password unchanged.
        assertEquals("Zs123456", backend.user("zhangsan").get("password"));
    }
}
