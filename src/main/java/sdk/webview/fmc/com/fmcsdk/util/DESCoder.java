/*
 * Encrypts a UTF-8 string with DES in ECB mode with PKCS5 padding under the class key, and returns
 * the ciphertext as Base64 bytes without line breaks.
 */
package sdk.webview.fmc.com.fmcsdk.util;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES加密后Base64编码
 */
public class DESCoder {
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    /**
     * DES密钥（8字节）
     */
    private static final String KEY = "fmcK3y08";
    private static final String TRANSFORMATION = "DES/ECB/PKCS5Padding";

    public static byte[] encodeToBase64(String data) {
        try {
            SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // DESKeySpec reads the first 8 key bytes and throws InvalidKeyException if there are
            // fewer. That exception is a GeneralSecurityException and is rethrown below.
            cipher.init(Cipher.ENCRYPT_MODE, factory.generateSecret(new DESKeySpec(KEY.getBytes(UTF_8))));
            return Base64.encode(cipher.doFinal(data.getBytes(UTF_8)), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            // Checked crypto failures become an unchecked exception, so callers never get a null
            // or empty result on failure.
            throw new IllegalStateException("DES encode failed", e);
        }
    }
}
