/*
 * Waits in the foreground for an NFC tag, reads its first NDEF message and posts the extracted
 * code on RxBus as an NFCResult. init builds a PendingIntent, filters and a tech list in
 * setNFCAdapter, then checkNFCFunction prompts to enable NFC or reports missing hardware. onResume
 * and onPause turn foreground dispatch on and off, so tags reach onNewIntent only while the screen
 * is visible. A successful read finishes the activity.
 */
package sdk.webview.fmc.com.fmcsdk.activity;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.nfc.tech.NfcA;
import android.os.Bundle;
import android.os.Parcelable;
import android.widget.TextView;

import sdk.webview.fmc.com.fmcsdk.R;
import sdk.webview.fmc.com.fmcsdk.base.BaseActivity;
import sdk.webview.fmc.com.fmcsdk.base.BasePresenter;
import sdk.webview.fmc.com.fmcsdk.bean.NFCResult;
import sdk.webview.fmc.com.fmcsdk.util.TitleBar;
import sdk.webview.fmc.com.fmcsdk.util.URLEncodeUtils;
import sdk.webview.fmc.com.fmcsdk.util.XLog;
import sdk.webview.fmc.com.fmcsdk.util.nfc.ParsedNFCRecord;
import sdk.webview.fmc.com.fmcsdk.util.retrofit2.subscriber.RxBus;
import sdk.webview.fmc.com.fmcsdk.view.GifView;

/**
 * H5处跳转到NFC扫码界面
 */

public class H5ForNfcActivity extends BaseActivity {
    public static final String SCAN_RESULT = "scan_result";

    TitleBar titlebar;

    TextView tvFlag;
    /**
     * Taken from the launching intent and copied into every NFCResult, so the receiver can tell
     * how the scan was opened.
     */
    private boolean scanToOpenNfc;


    private NfcAdapter mNfcAdapter;
    private PendingIntent mPendingIntent;
    private IntentFilter[] mFilters;
    private String[][] mTechLists;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_h5_for_nfc;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        titlebar = (TitleBar) findViewById(R.id.titlebar);
        tvFlag = (TextView) findViewById(R.id.tv_flag);
        GifView gifImageView = (GifView) findViewById(R.id.iv_gif);
        gifImageView.setGifResource(R.drawable.nfc);

        titlebar.setTitle(getString(R.string.nfc_scan));
        scanToOpenNfc = getIntent().getBooleanExtra("scanToOpenNfc",false);
        setNFCAdapter();
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    /**
     * 设置nfcAdapter
     */
    private void setNFCAdapter() {

        mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
        // FLAG_ACTIVITY_SINGLE_TOP makes a discovered tag come back to this same instance through
        // onNewIntent instead of starting a new activity.
        mPendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass())
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
        IntentFilter ndef = new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED);
        try {
            // A malformed MIME type is rethrown as an unchecked exception, since the filter would
            // be unusable without it.
            ndef.addDataType("*/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new RuntimeException("fail", e);
        }
        mFilters = new IntentFilter[]{
                ndef,
        };
        // With this tech list, foreground dispatch only catches tags that support NfcA.
        mTechLists = new String[][]{new String[]{NfcA.class.getName()}};

        checkNFCFunction();
    }

    /**
     * 检测是否打开NFC功能
     */
    private void checkNFCFunction() {

        // A null adapter means the device has no NFC, so only the label is set. The dispatch
        // helpers also skip their calls when the adapter is null.
        if (mNfcAdapter != null) {
            if (!mNfcAdapter.isEnabled()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.remind));
                builder.setMessage(getString(R.string.want_to_nfc));
                builder.setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Intent setnfc = new Intent(
                                        android.provider.Settings.ACTION_NFC_SETTINGS);
                                startActivity(setnfc);
                            }
                        });
                // Cancelling just closes the dialog, and the screen keeps waiting with NFC off.
                builder.setNegativeButton(android.R.string.cancel, null);
                builder.show();
            }
        } else {
            tvFlag.setText(getString(R.string.device_cnot_supported_nfc));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
         // Android requires foreground dispatch to be enabled only while resumed, which is why
         // onPause disables it again.
         enableForegroundDispatch();
    }

    /**
     * 开启意图分发，这样一个应用在foreground意图分发系统能处理NFC标签，在nfctag中获取数据
     */
    private void enableForegroundDispatch() {
        if (mNfcAdapter != null)
            mNfcAdapter.enableForegroundDispatch(this, mPendingIntent, mFilters, mTechLists);
    }

    @Override
    public void onPause() {
        super.onPause();
        disableForegroundDispatch();
    }

    /**
     * 关闭意图分发，这样所有的在系统中的nfc调度可以发生
     */
    private void disableForegroundDispatch() {
        if (mNfcAdapter != null)
            mNfcAdapter.disableForegroundDispatch(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        NdefMessage[] mNdefMsgs;
        Parcelable[] rawMsgs = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
        // Intents carrying no NDEF messages are ignored and the activity stays open.
        if (rawMsgs != null && rawMsgs.length > 0) {
            // only the first message is read
            mNdefMsgs = new NdefMessage[rawMsgs.length];
            mNdefMsgs[0] = (NdefMessage) rawMsgs[0];
            String result = ParsedNFCRecord.readTag(mNdefMsgs[0]);
            XLog.i(result);
            // For "x?id=AB%20C&ver=2" the text between the first "id=" and the last "&ver=" is
            // "AB%20C", which is then passed through URLEncodeUtils.decoder. Tag text without that
            // shape is sent unchanged.
            if (result.contains("id=") && result.lastIndexOf("&ver=") > result.indexOf("id=")) {
                result = result.substring(result.indexOf("id=") + 3, result.lastIndexOf("&ver="));
                result = URLEncodeUtils.decoder(result);
            }

            NFCResult nfcResult = new NFCResult();

            nfcResult.setCode(result);
            nfcResult.setScanToOpenNfc(scanToOpenNfc);
            // The result goes out on RxBus rather than through setResult, and the screen closes
            // straight after.
            RxBus.getDefault().send(nfcResult);

            finish();
        }
    }
}
