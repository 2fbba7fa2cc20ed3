/*
 * Reads NFC tags through foreground dispatch. init gets the adapter, builds the pending intent and
 * filters, and warns when NFC is missing or turned off. onResume turns dispatch on and onPause
 * turns it off, so tags reach this screen only while it is in front. Each tag arrives as a new
 * intent in onNewIntent, which reads the first NDEF message through ParsedNFCRecord and shows its
 * text, or an empty notice.
 */
package sdk.webview.fmc.com.fmcsdk.activity;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.widget.TextView;

import sdk.webview.fmc.com.fmcsdk.R;
import sdk.webview.fmc.com.fmcsdk.base.BaseActivity;
import sdk.webview.fmc.com.fmcsdk.base.BasePresenter;
import sdk.webview.fmc.com.fmcsdk.util.TitleBar;
import sdk.webview.fmc.com.fmcsdk.util.XLog;
import sdk.webview.fmc.com.fmcsdk.util.nfc.ParsedNFCRecord;

/**
 * NFC test from Settings: shows the text of each tag read while the screen is in front.
 */
public class NFCActivity extends BaseActivity {

    /**
     * Used only to show the no-NFC notice.
     */
    TextView tvHint;
    TextView tvContent;

    private NfcAdapter mNfcAdapter;
    private PendingIntent mPendingIntent;
    private IntentFilter[] mFilters;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_nfc;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        TitleBar titlebar = (TitleBar) findViewById(R.id.titlebar);
        titlebar.setTitle(getString(R.string.nfc_scan));
        tvHint = (TextView) findViewById(R.id.nfc_hint);
        tvContent = (TextView) findViewById(R.id.nfc_content);
        setNFCAdapter();
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    private void setNFCAdapter() {
        // Null when the device has no NFC hardware; every later use checks for this.
        mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
        // singleTop (manifest) brings each tag back to this instance through onNewIntent
        mPendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass())
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
        IntentFilter ndef = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);
        try {
            ndef.addDataType("*/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new RuntimeException("fail", e);
        }
        // TAG_DISCOVERED takes every other tag (URI records, tags without NDEF)
        mFilters = new IntentFilter[]{ndef, new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED)};

        // Without an adapter only the notice is shown, and dispatch stays off because onResume and
        // onPause check for null.
        if (mNfcAdapter == null) {
            tvHint.setText(getString(R.string.device_cnot_supported_nfc));
        } else if (!mNfcAdapter.isEnabled()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.remind));
            builder.setMessage(getString(R.string.want_to_nfc));
            builder.setPositiveButton(android.R.string.ok,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            startActivity(new Intent(android.provider.Settings.ACTION_NFC_SETTINGS));
                        }
                    });
            // Cancel leaves the screen open; no tags come until NFC is turned on.
            builder.setNegativeButton(android.R.string.cancel, null);
            builder.show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mNfcAdapter != null) {
            // Tech lists are null, so only the two filters decide which tags come here.
            mNfcAdapter.enableForegroundDispatch(this, mPendingIntent, mFilters, null);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mNfcAdapter != null) {
            // Paired with onResume, so tags stop coming here once the screen leaves the front.
            mNfcAdapter.disableForegroundDispatch(this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String action = intent.getAction();
        // Other intents, such as a plain relaunch through singleTop, are ignored and leave the
        // shown content as it is.
        if (!NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action) && !NfcAdapter.ACTION_TAG_DISCOVERED.equals(action)) {
            return;
        }
        // Tags without NDEF carry no messages, so result stays null and the empty notice is shown.
        Parcelable[] rawMsgs = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
        String result = null;
        if (rawMsgs != null && rawMsgs.length > 0) {
            // only the first message is read
            result = ParsedNFCRecord.readTag((NdefMessage) rawMsgs[0]);
            XLog.i("NFCActivity tag: " + result);
        }
        // isEmpty covers both a null result and an empty string from readTag.
        if (TextUtils.isEmpty(result)) {
            tvContent.setText(R.string.cam_nfc_empty);
        } else {
            tvContent.setText(result);
        }
    }
}
