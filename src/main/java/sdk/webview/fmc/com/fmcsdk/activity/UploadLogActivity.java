/*
 * Uploads log files. init lists the files of the log folder sorted by name, one map with a
 * "filename" key per row. The adapter reports ticks to selectCheckBox as row positions, which are
 * kept in a sorted set. The upload button asks the presenter to upload each ticked file with its
 * position. Each success removes its row by name and rebuilds the adapter, which also clears every
 * tick.
 */
package sdk.webview.fmc.com.fmcsdk.activity;

import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import sdk.webview.fmc.com.fmcsdk.R;
import sdk.webview.fmc.com.fmcsdk.base.BaseActivity;
import sdk.webview.fmc.com.fmcsdk.base.UploadLogAdapter;
import sdk.webview.fmc.com.fmcsdk.interfaces.UploadLogView;
import sdk.webview.fmc.com.fmcsdk.presenter.UploadLogPresenter;
import sdk.webview.fmc.com.fmcsdk.util.Constant;
import sdk.webview.fmc.com.fmcsdk.util.TitleBar;

/**
 * Lists the files of the app's log folder; the ticked ones are uploaded one by one and each leaves
 * the list once the server has it.
 */
public class UploadLogActivity extends BaseActivity<UploadLogView, UploadLogPresenter> implements UploadLogView
        , UploadLogAdapter.CheckBoxCallBack {
    TitleBar titlebar;
    ListView listView;
    Button btUpload;
    /**
     * One map per row, each holding just the file name under "filename".
     */
    private List<Map<String, Object>> filesList = new ArrayList<>();
    /**
     * A sorted set, so uploads are requested in list order and each position at most once.
     */
    private Set<Integer> selected = new TreeSet<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_upload_log;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        titlebar = (TitleBar) findViewById(R.id.titlebar);
        listView = (ListView) findViewById(R.id.lv_upload_log);
        btUpload = (Button) findViewById(R.id.bt_upload_log);
        titlebar.setTitle(getString(R.string.res_upload_log));
        listView.setEmptyView(findViewById(R.id.tv_upload_log_empty));

        // Same folder as UploadLogPresenter: <external storage>/fmc/<APP_NAME or fmsdk>/log
        File folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/fmc/"
                + sharedPrefs.getString(Constant.APP_NAME, "fmsdk") + Constant.LOGPATH);
        // listFiles returns null for a missing or unreadable folder, and the list then stays empty
        // and shows the empty view.
        File[] files = folder.listFiles();
        if (files != null) {
            // Files in one folder compare by path, so this sorts them by name.
            Arrays.sort(files);
            for (File file : files) {
                // Subfolders are skipped; only plain files are listed.
                if (file.isFile()) {
                    Map<String, Object> item = new HashMap<>();
                    item.put("filename", file.getName());
                    filesList.add(item);
                }
            }
        }
        setAdapter();

        btUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selected.isEmpty()) {
                    ToastMessage(R.string.upload_log_none_selected);
                    return;
                }
                for (int position : selected) {
                    // All requests are sent in this one loop, so rebuilding the adapter after the
                    // first success does not cancel the rest.
                    presenter.uploadLog(filesList.get(position).get("filename").toString(), position);
                }
            }
        });
    }

    // A new adapter also drops the ticks, whose positions change when a row goes.
    private void setAdapter() {
        selected.clear();
        listView.setAdapter(new UploadLogAdapter(this, filesList, R.layout.item_upload_log, this));
    }

    @Override
    protected UploadLogPresenter createPresenter() {
        return new UploadLogPresenter();
    }

    @Override
    public void selectCheckBox(boolean isChecked, int position) {
        if (isChecked) {
            selected.add(position);
        } else {
            // Unticking removes the position, so it is not uploaded.
            selected.remove(position);
        }
    }

    @Override
    public void uploadLogSuccess(File file, int position) {
        // Found by name: an earlier success in the same batch may have moved the row.
        for (int i = 0; i < filesList.size(); i++) {
            if (file.getName().equals(filesList.get(i).get("filename"))) {
                // File names in one folder are unique, so the search can stop at the first match.
                filesList.remove(i);
                break;
            }
        }
        // Rebuilding clears the remaining ticks too, so to send another batch the user must tick
        // the files again.
        setAdapter();
        ToastMessage(R.string.upload_success);
    }
}
