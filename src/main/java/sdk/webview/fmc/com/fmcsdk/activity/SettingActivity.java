/*
 * Settings screen that shows stored switches, sound names and the current language, and opens the
 * related sub-screens. Each switch writes its own preference key as soon as it is toggled, and
 * init reads the same keys back. Sound rows open SoundSettingAcitivity for a result, and
 * onActivityResult puts the returned name into the matching label. A language choice goes to
 * SettingPresenter.setLangList; its success callback switches the locale, stores the index and
 * restarts into the home screen. Cache clearing runs ClearCache on a worker thread, which posts 0
 * or 1 to a main-thread handler that hides the loading view, shows a toast and, on success,
 * refreshes the size and restarts into the home screen.
 */
package sdk.webview.fmc.com.fmcsdk.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import sdk.webview.fmc.com.fmcsdk.R;
import sdk.webview.fmc.com.fmcsdk.base.BaseActivity;
import sdk.webview.fmc.com.fmcsdk.bean.SystemSetting;
import sdk.webview.fmc.com.fmcsdk.interfaces.SettingView;
import sdk.webview.fmc.com.fmcsdk.presenter.SettingPresenter;
import sdk.webview.fmc.com.fmcsdk.util.CacheDataManager;
import sdk.webview.fmc.com.fmcsdk.util.Language;
import sdk.webview.fmc.com.fmcsdk.util.PreferencesHelper;
import sdk.webview.fmc.com.fmcsdk.util.TitleBar;
import sdk.webview.fmc.com.fmcsdk.util.Utility;
import sdk.webview.fmc.com.fmcsdk.view.GPSCustomDialog;
import sdk.webview.fmc.com.fmcsdk.view.SwitchView;

public class SettingActivity extends BaseActivity<SettingView, SettingPresenter> implements View.OnClickListener
        , SettingView {
    SwitchView sound_cb;
    SwitchView vibrate_cb;
    SwitchView wifi_up_cb;
    RelativeLayout rlNfc;
    RelativeLayout rlFeedback;
    RelativeLayout rlAbout;
    RelativeLayout uploadLog;
    SwitchView openUploadLog;
    RelativeLayout rlClear;
    RelativeLayout settingSwitchLanguageLl;
    TextView tvLangHint;
    RelativeLayout rlNewTaskSound;
    RelativeLayout rlGrabTaskSound;
    RelativeLayout rlMessageNoticeSound;
    TextView tvNewSound;
    TextView tvGrabSound;
    TextView tvMessageSound;
    TextView tvData;
    TitleBar titlebar;
    RelativeLayout notifySetting;

    /**
     * Saved when a language item is tapped, so the presenter callbacks can close the dialog once
     * the request returns; it stays null until a tap happens.
     */
    private DialogInterface langDialog;

    /**
     * Dialog id passed to showDialog and matched in onCreateDialog.
     */
    private final int LANG_DIALOG = 6;//语言切换
    /**
     * The three request codes tell onActivityResult which sound label the returned name belongs
     * to.
     */
    private final int NEW_CODE = 0x01;
    private final int GRAB_CODE = 0x02;
    private final int MESSAGE_CODE = 0x03;
    /**
     * Index into both multi_language and multi_language_code; it is the checked item in the
     * language dialog and lets the code skip a tap on the current language.
     */
    int selectLang;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // Must come first: every later step uses the views found here.
        findView();
        try {
            // Working out the cache size can throw; catching it here lets the screen still open,
            // with only the size label left unset.
            tvData.setText(CacheDataManager.getTotalCacheSize(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
        titlebar.setTitle(getString(R.string.system_setting));
        // Each switch defaults to off when its key has never been written.
        sound_cb.setState(sharedPrefs.getBoolean("sound", false));
        vibrate_cb.setState(sharedPrefs.getBoolean("vibrate", false));
        wifi_up_cb.setState(sharedPrefs.getBoolean("wifi_up", false));
        openUploadLog.setState(sharedPrefs.getBoolean("open_start_mode", false));
        rlFeedback.setOnClickListener(this);
        rlAbout.setOnClickListener(this);
        rlNfc.setOnClickListener(this);
        rlNewTaskSound.setOnClickListener(this);
        rlGrabTaskSound.setOnClickListener(this);
        rlMessageNoticeSound.setOnClickListener(this);
        rlClear.setOnClickListener(this);
        notifySetting.setOnClickListener(this);
        uploadLog.setOnClickListener(this);
        onSwitchListener();

        settingSwitchLanguageLl.setOnClickListener(this);
        selectLang = sharedPrefs.getInt("lang", 0);
        // The stored index selects the label directly, so 1 shows the second entry of
        // multi_language; it must stay within the array.
        tvLangHint.setText(getResources().getStringArray(R.array.multi_language)[selectLang]);

        // Until a sound has been picked for a slot, its label shows the default sound text.
        tvGrabSound.setText(sharedPrefs.getString("sound_grab_name", getString(R.string.sound_default)));
        tvNewSound.setText(sharedPrefs.getString("sound_new_name", getString(R.string.sound_default)));
        tvMessageSound.setText(sharedPrefs.getString("sound_message_name", getString(R.string.sound_default)));
        // A stored SystemSetting with a non-empty mobile font colour recolours the language hint;
        // Color.parseColor expects a form such as "#RRGGBB".
        SystemSetting systemSetting = PreferencesHelper.getData(SystemSetting.class);
        if(systemSetting != null) {
            String font = systemSetting.getRecord().getMOBILE_FONT_COLOR();
            if(!TextUtils.isEmpty(font)) {
                tvLangHint.setTextColor(Color.parseColor(font));
            }

        }


    }

    private void findView() {
        notifySetting = (RelativeLayout) findViewById(R.id.notify_setting);
        uploadLog = (RelativeLayout) findViewById(R.id.upload_log);
        titlebar = (TitleBar) findViewById(R.id.titlebar);
        rlFeedback = (RelativeLayout) findViewById(R.id.rl_feedback);
        rlClear = (RelativeLayout) findViewById(R.id.rl_clear);
        rlAbout = (RelativeLayout) findViewById(R.id.rl_about);
        settingSwitchLanguageLl = (RelativeLayout) findViewById(R.id.setting_switch_language_ll);
        tvLangHint = (TextView) findViewById(R.id.tv_lang_hint);
        sound_cb = (SwitchView) findViewById(R.id.more_sound);
        vibrate_cb = (SwitchView) findViewById(R.id.more_vibrate);
        wifi_up_cb = (SwitchView) findViewById(R.id.more_wifi_up);
        openUploadLog = (SwitchView) findViewById(R.id.open_uplaod_log);
        rlNfc = (RelativeLayout) findViewById(R.id.rl_nfc);
        rlNewTaskSound = (RelativeLayout) findViewById(R.id.rl_new_task_sound);
        rlGrabTaskSound = (RelativeLayout) findViewById(R.id.rl_grab_task_sound);
        rlMessageNoticeSound = (RelativeLayout) findViewById(R.id.rl_message_notice_sound);
        tvNewSound = (TextView) findViewById(R.id.tv_new_sound);
        tvGrabSound = (TextView) findViewById(R.id.tv_grab_sound);
        tvMessageSound = (TextView) findViewById(R.id.tv_message_sound);
        tvData = (TextView) findViewById(R.id.tv_data);
    }

    /**
     * Each listener sets the switch state itself and then stores the same key that init reads, so
     * the switch and the stored value stay in step.
     */
    private void onSwitchListener() {
        sound_cb.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn() {
                sound_cb.setState(true);
                sharedPrefs.edit().putBoolean("sound", true).apply();
            }

            @Override
            public void toggleToOff() {
                sound_cb.setState(false);
                sharedPrefs.edit().putBoolean("sound", false).apply();
            }
        });
        vibrate_cb.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn() {
                vibrate_cb.setState(true);
                sharedPrefs.edit().putBoolean("vibrate", true).apply();
            }

            @Override
            public void toggleToOff() {
                vibrate_cb.setState(false);
                sharedPrefs.edit().putBoolean("vibrate", false).apply();
            }
        });
        wifi_up_cb.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn() {
                wifi_up_cb.setState(true);
                sharedPrefs.edit().putBoolean("wifi_up", true).apply();
            }

            @Override
            public void toggleToOff() {
                wifi_up_cb.setState(false);
                sharedPrefs.edit().putBoolean("wifi_up", false).apply();
            }
        });
        openUploadLog.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn() {
                openUploadLog.setState(true);
                sharedPrefs.edit().putBoolean("open_start_mode", true).apply();
            }

            @Override
            public void toggleToOff() {
                openUploadLog.setState(false);
                sharedPrefs.edit().putBoolean("open_start_mode", false).apply();
            }
        });
    }

    @Override
    protected SettingPresenter createPresenter() {
        return new SettingPresenter();
    }

    @Override
    public void onClick(View v) {
        // Clicks are routed by view id; ids with no branch do nothing.
        if (v.getId() == R.id.rl_feedback) {
            startActivity(new Intent(getViewContext(), FeedBackActivity.class));
        } else if (v.getId() == R.id.rl_nfc) {
            startActivity(new Intent(getViewContext(), NFCActivity.class));
        } else if (v.getId() == R.id.rl_about) {
            startActivity(new Intent(getViewContext(), AboutActivity.class));
        } else if (v.getId() == R.id.setting_switch_language_ll) {//切换语言
            // The managed-dialog API builds this dialog once through onCreateDialog and shows the
            // same instance again later.
            showDialog(LANG_DIALOG);
        } else if (v.getId() == R.id.rl_new_task_sound) {
            // The "type" extra tells the picker which sound to edit, and the request code sends
            // the returned name to the right label.
            Intent intent = new Intent(this, SoundSettingAcitivity.class);
            intent.putExtra("type", "new");
            startActivityForResult(intent, NEW_CODE);
        } else if (v.getId() == R.id.rl_grab_task_sound) {
            Intent intent = new Intent(this, SoundSettingAcitivity.class);
            intent.putExtra("type", "grab");
            startActivityForResult(intent, GRAB_CODE);
        } else if (v.getId() == R.id.rl_message_notice_sound) {
            Intent intent = new Intent(this, SoundSettingAcitivity.class);
            intent.putExtra("type", "message");
            startActivityForResult(intent, MESSAGE_CODE);
        } else if (v.getId() == R.id.rl_clear) {
            // Clearing needs confirmation first; on confirm the loading view is shown and the work
            // moves to a thread, so the file deletion and the one-second wait do not block the
            // main thread.
            final GPSCustomDialog customDialog = new GPSCustomDialog(this,
                    getString(R.string.confirm_clear_cache), getString(R.string.confirm_clear_cache_content));
            customDialog.show();
            customDialog.setClicklistener(new GPSCustomDialog.ClickListenerInterface() {
                @Override
                public void doConfirm() {
                    customDialog.dismiss();
                    showLoading();
                    new Thread(new ClearCache()).start();
                }

                @Override
                public void doCancel() {
                    customDialog.dismiss();
                }
            });

        } else if (v.getId() == R.id.notify_setting) {
            startActivity(new Intent(this, NotifySettingActivity.class));
        } else if (v.getId() == R.id.upload_log) {
            startActivity(new Intent(this, UploadLogActivity.class));
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Only LANG_DIALOG sets up the builder; any other id gets a dialog built from an empty
        // builder.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        AlertDialog dialog = null;
        switch (id) {
            case LANG_DIALOG:
                builder.setTitle(getString(R.string.language));
                builder.setSingleChoiceItems(R.array.multi_language, selectLang
                        , new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Keeps the dialog open while the presenter works;
                                // setLangListSuccess or setLangListError closes it.
                                langDialog = dialog;
                                // Tapping the language already in use does nothing; otherwise the
                                // code string at the same index is sent, so the two arrays must
                                // stay in the same order.
                                if (which != selectLang)
                                    presenter.setLangList(which,
                                            getResources().getStringArray(R.array.multi_language_code)[which]);
                            }
                        });
                break;
        }
        dialog = builder.create();
        return dialog;
    }


    /**
     * Built with the no-argument constructor on the main thread, so messages from ClearCache are
     * handled there; 0 means the clear worked and 1 means it failed.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    hideLoading();
                    Toast.makeText(SettingActivity.this, getString(R.string.clean_success),
                            Toast.LENGTH_SHORT).show();
                    try {
                        // After a successful clear the size is read again and the app restarts
                        // into the home screen; if either step throws, the loading view is hidden
                        // once more.
                        tvData.setText(CacheDataManager.getTotalCacheSize(SettingActivity.this));
                        startHome();
                    } catch (Exception e) {
                        hideLoading();
                        e.printStackTrace();
                    }
                    break;
                case 1:
                    hideLoading();
                    Toast.makeText(SettingActivity.this, getString(R.string.clean_failure), Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Sets the clearLocalStorage flag and resets uploadedOfflineData to "0" before deleting cached
     * files. Any exception, including an interrupted sleep, posts 1 instead of 0.
     */
    class ClearCache implements Runnable {
        @Override
        public void run() {
            try {
                //标记需要清除localStorage数据
                sharedPrefs.edit().putBoolean("clearLocalStorage", true).apply();
                sharedPrefs.edit().putString("uploadedOfflineData", "0").apply();
                CacheDataManager.clearAllCache(SettingActivity.this);

                //等待1秒后再通知界面刷新缓存大小
                Thread.sleep(1 * 1000);
                handler.sendEmptyMessage(0);
            } catch (Exception e) {
                handler.sendEmptyMessage(1);
            }
        }
    }

    /**
     * Only RESULT_OK updates a label, and the picker's intent must then carry a "name" extra;
     * other result codes leave the labels as they are.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //通过判断resultCode来判断数据回传成功与否

        if (resultCode == RESULT_OK) {

            switch (requestCode) {
                case NEW_CODE://新任务提醒
                    tvNewSound.setText(data.getStringExtra("name"));
                    break;
                case GRAB_CODE://抢单通知
                    tvGrabSound.setText(data.getStringExtra("name"));
                    break;
                case MESSAGE_CODE://消息提醒
                    tvMessageSound.setText(data.getStringExtra("name"));
                    break;
            }
        }
    }


    @Override
    public void setLangListSuccess(int which, String code) {
        langDialog.dismiss();
        Language.switchLanguage(context, Language.getLocal(which));
        sharedPrefs.edit().putInt("lang", which).apply();
        startHome();
    }

    @Override
    public void setLangListError() {
        // The stored "lang" index and selectLang stay unchanged, so the language in use remains as
        // it was.
        langDialog.dismiss();
        ToastMessage(R.string.network_error);
    }


    /**
     * Both a language switch and a successful cache clear leave this screen through this restart
     * into the home screen.
     */
    private void startHome() {
        Utility.startLoginActivityForH5Home(this);
    }
}
