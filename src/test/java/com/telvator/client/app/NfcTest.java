/*
 * Tests how an NFC tag read reaches the page. The bridge's openNfc starts H5ForNfcActivity, the
 * test delivers an NDEF_DISCOVERED intent holding one record, and the activity finishes after
 * loading the callback the page named with the tag content.
 */
package com.telvator.client.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import sdk.webview.fmc.com.fmcsdk.activity.H5ForNfcActivity;

public class NfcTest extends AppTestBase {

    /** The page asks for NFC, the tag is held to the phone; what the page is told. */
    private String scan(NdefRecord record) {
        Home home = Home.open(this);
        home.js.openNfc("onTag");
        Intent open = shadowOf(home.activity).getNextStartedActivity();
        assertEquals(H5ForNfcActivity.class.getName(), open.getComponent().getClassName());
        // The default of true means a false result proves the extra was set to false.
        assertFalse(open.getBooleanExtra("scanToOpenNfc", true));
        ActivityController<H5ForNfcActivity> nfc = Robolectric.buildActivity(H5ForNfcActivity.class, open).setup();
        // newIntent delivers the tag as onNewIntent would.
        nfc.newIntent(new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES,
                new NdefMessage[]{new NdefMessage(record)}));
        assertTrue(nfc.get().isFinishing());
        return home.page();
    }

    @Test
    public void tagTextReachesThePage() {
        // A text record's content reaches the callback as is, non-ASCII characters included.
        assertEquals("javascript:onTag('Pump-7 机房')", scan(NdefRecord.createTextRecord("zh-CN", "Pump-7 机房")));
    }

    @Test
    public void idInsideAnIdVerUrlReachesThePageDecoded() {
        // When id comes before ver, only the id value is passed on, percent-decoded, so P%2D7%20B
        // becomes "P-7 B".
        assertEquals("javascript:onTag('P-7 B')",
                scan(NdefRecord.createUri("https://fmc.example/asset?id=P%2D7%20B&ver=3")));
    }

    @Test
    public void tagWithTheVersionBeforeTheIdReachesThePageUnchanged() {
        // With ver first, the whole URI is passed on unchanged.
        String tag = "https://fmc.example/asset?ver=3&id=P7";
        assertEquals("javascript:onTag('" + tag + "')", scan(NdefRecord.createUri(tag)));
    }
}
