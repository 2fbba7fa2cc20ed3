/*
 * Turns the first record of an NDEF message into a string. readTag rejects an empty message or
 * payload. It then sends well-known text records to parseText and well-known URI records to
 * parseUri. Any other record's payload is decoded as UTF-8 as it stands, and records after the
 * first are ignored.
 */
package sdk.webview.fmc.com.fmcsdk.util.nfc;

import android.nfc.NdefMessage;
import android.nfc.NdefRecord;

import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * 解析NFC标签中的NDEF记录
 */
public class ParsedNFCRecord {
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * NFC Forum URI记录的前缀表（按标识码0x00-0x23）
     */
    private static final String[] URI_PREFIXES = {
            "", "http://www.", "https://www.", "http://", "https://", "tel:", "mailto:",
            "ftp://anonymous:anonymous@", "ftp://ftp.", "ftps://", "sftp://", "smb://", "nfs://",
            "ftp://", "dav://", "news:", "telnet://", "imap:", "rtsp://", "urn:", "pop:", "sip:",
            "sips:", "tftp:", "btspp://", "btl2cap://", "btgoep://", "tcpobex://", "irdaobex://",
            "file://", "urn:epc:id:", "urn:epc:tag:", "urn:epc:pat:", "urn:epc:raw:", "urn:epc:",
            "urn:nfc:"
    };

    /**
     * 第一条记录的内容：文本记录为其文字，URI记录为完整URI，其他为载荷按UTF-8解出的文字
     */
    public static String readTag(NdefMessage message) {
        if (message == null) {
            return "";
        }
        NdefRecord[] records = message.getRecords();
        if (records == null || records.length == 0) {
            return "";
        }
        NdefRecord record = records[0];
        byte[] payload = record.getPayload();
        // An empty payload returns "" before the type is checked, which also keeps payload[0] in
        // parseText and parseUri in range.
        if (payload == null || payload.length == 0) {
            return "";
        }
        short tnf = record.getTnf();
        if (tnf == NdefRecord.TNF_WELL_KNOWN && Arrays.equals(record.getType(), NdefRecord.RTD_TEXT)) {
            return parseText(payload);
        }
        if (tnf == NdefRecord.TNF_WELL_KNOWN && Arrays.equals(record.getType(), NdefRecord.RTD_URI)) {
            return parseUri(payload);
        }
        return new String(payload, UTF_8);
    }

    /**
     * 状态字节：最高位为编码（0 UTF-8，1 UTF-16），低6位为语言代码长度
     */
    private static String parseText(byte[] payload) {
        // & 0xff reads the byte as unsigned 0-255. Example: status 0x02 gives UTF-8 and a two-byte
        // language code, so the text starts at index 3; bit 0x40 is masked out and ignored.
        int status = payload[0] & 0xff;
        String encoding = (status & 0x80) == 0 ? "UTF-8" : "UTF-16";
        int languageLength = status & 0x3f;
        int start = 1 + languageLength;
        // A language length running past the payload gives "" instead of an out-of-range read.
        if (start > payload.length) {
            return "";
        }
        return new String(payload, start, payload.length - start, Charset.forName(encoding));
    }

    /**
     * 第一个字节为前缀标识码，其后为URI的其余部分
     */
    private static String parseUri(byte[] payload) {
        int code = payload[0] & 0xff;
        // A code past the table's last entry, such as 0xF0 (240 after the unsigned mask), gets no
        // prefix, and only the rest of the payload is returned.
        String prefix = code < URI_PREFIXES.length ? URI_PREFIXES[code] : "";
        return prefix + new String(payload, 1, payload.length - 1, UTF_8);
    }
}
