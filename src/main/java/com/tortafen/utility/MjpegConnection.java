/*
 * Opens an HTTP or HTTPS GET on a URL and exposes the response body as a DataInputStream for a
 * frame reader. The constructor picks the scheme once from the URL prefix. Callers must call
 * connect() before getDataInputStream(), which returns null until then, and call disconnect() to
 * release the stream. The HTTPS path loads a certificate from the app assets, caches it across all
 * instances through a static WeakReference, and installs a hostname verifier that delegates to
 * SslHelper.verifyAll.
 */
package com.tortafen.utility;

import android.content.Context;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

class MjpegConnection {

    /**
     * Applied as the read timeout in both paths, so a stalled stream fails after 20 s of silence.
     */
    private int CONNECT_TIME_OUT_MS = 20000;
    /**
     * Static so that all instances share one loaded certificate. Because the reference is weak,
     * the certificate can be collected once no connection holds it, and it is then loaded again
     * from the assets.
     */
    private static WeakReference<Certificate> certificateWeakReference;

    private String url;
    private Context context;
    private boolean isHttps;
    private HttpsURLConnection httpsConnection = null;
    private HttpURLConnection httpConnection = null;
    private DataInputStream dataInputStream = null;

    MjpegConnection(Context context, String url) {
        // The prefix check is case-sensitive and decides which connect path and which fields are
        // used.
        this.isHttps = url.startsWith("https");
        this.url = url;
        this.context = context;
    }

    void connect() throws IOException {
        if (isHttps) {
            httpsConnect();
        } else {
            httpConnect();
        }
    }

    DataInputStream getDataInputStream() {
        return dataInputStream;
    }

    private void httpConnect() throws IOException, StackOverflowError {
        final URL httpUrl = new URL(url);
        httpConnection = (HttpURLConnection) httpUrl.openConnection();
        httpConnection.setReadTimeout(CONNECT_TIME_OUT_MS);
        httpConnection.connect();
        // Blocks until response headers arrive; HttpURLConnection throws IOException here for
        // error statuses, so the stream field is only set on success.
        final InputStream inputStream = httpConnection.getInputStream();
        dataInputStream = new DataInputStream(inputStream);
    }

    private void httpsConnect() throws IOException, StackOverflowError {
        // May be null if loading failed, because getGovernmentRootCertificate swallows the
        // exceptions; the verifier below then receives null.
        final Certificate governmentRoot = getGovernmentRootCertificate("government_root.cer");
        final URL httpsUrl = new URL(url);
        httpsConnection = (HttpsURLConnection) httpsUrl.openConnection();
        httpsConnection.setReadTimeout(CONNECT_TIME_OUT_MS);
        // Only the hostname check is replaced; no socket factory is set, so the platform default
        // trust store still checks the server chain during the handshake.
        httpsConnection.setHostnameVerifier(new HostnameVerifier() {
            public boolean verify(String hostname, SSLSession session) {
                return SslHelper.verifyAll(governmentRoot, session, hostname);
            }
        });
        httpsConnection.connect();
        final InputStream inputStream = httpsConnection.getInputStream();
        dataInputStream = new DataInputStream(inputStream);
    }

    private Certificate getGovernmentRootCertificate(final String assetCerFileName) {
        Certificate certificate = certificateWeakReference == null ? null : certificateWeakReference.get();
        if (certificate == null) {
            try {
                // On failure the cache is left unchanged and null is returned, so the next connect
                // tries the asset again.
                certificate = new SslHelper().getCertificate(context, assetCerFileName);
                certificateWeakReference = new WeakReference<>(certificate);
            } catch (CertificateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return certificate;
    }

    void disconnect() throws IOException {
        // The stream is closed before the connection is dropped. Fields are reset so that
        // connect() can be called again. Nothing happens if no connection was ever opened.
        if (isHttps && httpsConnection != null) {
            if (dataInputStream != null) {
                dataInputStream.close();
            }
            httpsConnection.disconnect();
            dataInputStream = null;
            httpsConnection = null;
        } else if (httpConnection != null) {
            if (dataInputStream != null) {
                dataInputStream.close();
            }
            httpConnection.disconnect();
            dataInputStream = null;
            httpConnection = null;
        }
    }
}
