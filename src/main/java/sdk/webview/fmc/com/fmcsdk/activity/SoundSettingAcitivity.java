/*
 * Lets the user pick a notification sound. It builds two parallel lists, names and uris, that
 * share each index: index 0 is the default entry with a null URI, and the rest are the system's
 * notification sounds read from a RingtoneManager cursor. The current choice is found by matching
 * the saved URI. One tap saves the choice, or removes it for the default, and then returns the
 * name and closes.
 */
package sdk.webview.fmc.com.fmcsdk.activity;

import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import sdk.webview.fmc.com.fmcsdk.R;
import sdk.webview.fmc.com.fmcsdk.base.BaseActivity;
import sdk.webview.fmc.com.fmcsdk.base.BasePresenter;
import sdk.webview.fmc.com.fmcsdk.util.Constant;
import sdk.webview.fmc.com.fmcsdk.util.TitleBar;

/**
 * Picks the notification sound of one kind (extra "type": new / grab / message). The choice is
 * saved under Constant.SOUND_*_URL / SOUND_*_NAME and its name returned under "name". The default
 * entry removes both, so PushReceiver falls back to the app's own sounds.
 */
public class SoundSettingAcitivity extends BaseActivity {
    TitleBar titlebar;
    ListView listView;
    /**
     * Chosen once in init from the type, and used by both the lookup and the save.
     */
    private String urlKey;
    private String nameKey;
    private List<String> names = new ArrayList<>();
    private List<String> uris = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sound_setting;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        titlebar = (TitleBar) findViewById(R.id.titlebar);
        listView = (ListView) findViewById(R.id.lv_sound);

        String type = getIntent().getStringExtra("type");
        // A missing or unknown type falls to the new-task keys in the last branch.
        if ("grab".equals(type)) {
            urlKey = Constant.SOUND_GRAB_URL;
            nameKey = Constant.SOUND_GRAB_NAME;
            titlebar.setTitle(getString(R.string.res_grab_task_sound));
        } else if ("message".equals(type)) {
            urlKey = Constant.SOUND_MESSAGE_URL;
            nameKey = Constant.SOUND_MESSAGE_NAME;
            titlebar.setTitle(getString(R.string.sound_setting_message_title));
        } else {
            urlKey = Constant.SOUND_NEW_URL;
            nameKey = Constant.SOUND_NEW_NAME;
            titlebar.setTitle(getString(R.string.res_new_task_sound));
        }

        // The first entry is the default sound (no saved URI).
        names.add(getString(R.string.sound_default));
        // The null URI marks the default entry; indexOf(null) below finds it.
        uris.add(null);
        RingtoneManager manager = new RingtoneManager(getApplicationContext());
        // Only notification sounds are listed, not ringtones or alarms.
        manager.setType(RingtoneManager.TYPE_NOTIFICATION);
        Cursor cursor = manager.getCursor();
        try {
            // The cursor is closed in finally even if reading a row throws.
            while (cursor.moveToNext()) {
                names.add(cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX));
                // getRingtoneUri takes the cursor's row position, so each URI lines up with the
                // title added just before it.
                uris.add(manager.getRingtoneUri(cursor.getPosition()).toString());
            }
        } finally {
            cursor.close();
        }

        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, names));
        // With nothing saved, getString returns null and indexOf gives 0, the default entry. A
        // saved URI that is no longer listed gives -1, which also falls back to 0.
        int checked = uris.indexOf(sharedPrefs.getString(urlKey, null));
        listView.setItemChecked(checked < 0 ? 0 : checked, true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The default entry removes both keys instead of storing a null value.
                if (uris.get(position) == null) {
                    sharedPrefs.edit().remove(urlKey).remove(nameKey).apply();
                } else {
                    sharedPrefs.edit().putString(urlKey, uris.get(position))
                            .putString(nameKey, names.get(position)).apply();
                }
                Intent intent = new Intent();
                // The chosen name, or the default entry's label, goes back to the caller.
                intent.putExtra("name", names.get(position));
                setResult(RESULT_OK, intent);
                // One tap both saves and closes the screen.
                finish();
            }
        });
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }
}
