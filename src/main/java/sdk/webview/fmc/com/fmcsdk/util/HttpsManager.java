/*
 * Builds and caches a TLS SSLContext whose only trust anchor is the X.509 certificate read from
 * the app asset "server.crt", then installs its socket factory on HTTPS connections.
 * setHttpsConnection is the entry point: it lazily obtains the context through getSSLContext and
 * leaves the connection's default factory in place when creation failed.
 */
package sdk.webview.fmc.com.fmcsdk.util;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public class HttpsManager {
    private static final String KEYSTORE_TYPE = "BKS";
    private static final String PROTOCOL_TYPE = "TLS";
    private static final String CERTIFICATE_FORMAT = "X509";
    private static final String TRUSTSTORE_PUB_KEY = "truststore.bks";
    private static final String TRUSTSTORE_BKS_PASSWORD = "CHANGE_ME";
    private static final String CLIENT_PRI_KEY = "maike.bks";
    private static final String CLIENT_BKS_PASSWORD = "CHANGE_ME";
    private static final Object lock = new Object();
    private static SSLContext sslContext;
    private static SSLSocketFactory factory;
    private static final String TAG = HttpsManager.class.getSimpleName();
    public static SSLContext getSSLContext(Context context) {
        // Creation runs only while the cached context is null. A failure returns null and leaves
        // the field null, so the next call tries again.
        if (sslContext == null) {
            synchronized (lock) {
                sslContext = createSSLContext(context, "server.crt");
            }
        }
        return sslContext;
    }

    private static SSLContext createSSLContext(Context context, String filename) {
        InputStream in = null;
        try {
            // The certificate is parsed with the "BC" provider; if that provider or the asset is
            // unavailable, the exception is caught and null is returned.
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509", "BC");
            in = context.getAssets().open(filename);
            Certificate cer = certificateFactory.generateCertificate(in);
            Log.e(TAG,"cer = "+((X509Certificate)cer).getSubjectDN());

            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with a null stream creates an empty in-memory key store, which must happen
            // before any entry can be set.
            keyStore.load(null, null);
            // This is the store's only entry, so the trust managers accept only server chains that
            // lead to this certificate.
            keyStore.setCertificateEntry("trust", cer);

            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(keyStore);

            SSLContext sslContext = SSLContext.getInstance("TLS");
            // Null key managers mean no client certificate is offered during the handshake.
            sslContext.init(null, tmf.getTrustManagers(), new SecureRandom());
            return sslContext;

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The asset stream is closed on both the success and the failure path.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached only after an exception inside the try block.
        return null;
    }

    public static void setHttpsConnection(HttpURLConnection connection, Context context) {
        // Plain HTTP connections are left untouched.
        if (connection instanceof HttpsURLConnection) {
            SSLContext sslContext = getSSLContext(context);
            if (sslContext != null) {
                ((HttpsURLConnection) connection).setSSLSocketFactory(sslContext.getSocketFactory());
            }
        }
    }
}
