/*
 * Certificate helpers for HTTPS: one loads an X.509 certificate from the app assets, one builds an
 * SSLSocketFactory that trusts only a given certificate, and a hostname check combines the
 * platform default verifier with a signature or domain-suffix test. The hostname check runs in a
 * fixed order: the default verifier must pass first, then a peer certificate signed by the asset
 * certificate is accepted, and only then is the domain suffix list used as a fallback.
 */
package com.tortafen.utility;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

class SslHelper {

    /**
     * Matched with endsWith, including the leading dot, so "x.gov.tw" matches but a bare "gov.tw"
     * does not.
     */
    private static String[] canVerifierUrl = {".gov.taipei", ".gov.tw"};

    /**
     * 取 SSLSocketFactory
     * @param assetCertificate 本地的 ROOT 憑證
     */
    SSLSocketFactory getSocketFactory(Certificate assetCertificate) throws IOException, NoSuchAlgorithmException, KeyManagementException, KeyStoreException, CertificateException {
        String keyStoreType = KeyStore.getDefaultType();
        KeyStore keyStore = KeyStore.getInstance(keyStoreType);
        // Loading with null creates an empty in-memory store, so the trust managers built from it
        // trust only the single certificate added next.
        keyStore.load(null, null);
        keyStore.setCertificateEntry("ca-certificate", assetCertificate);
        String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
        tmf.init(keyStore);
        SSLContext context = SSLContext.getInstance("TLS");
        // No key managers are given, so no client certificate is offered; null for the random
        // source selects the default.
        context.init(null, tmf.getTrustManagers(), null);
        return context.getSocketFactory();
    }

    /**
     * 取 Certificate
     */
    Certificate getCertificate(Context context, String assetFileName) throws CertificateException, IOException {
        CertificateFactory factory = CertificateFactory.getInstance("X.509");
        // try-with-resources closes the asset stream even when parsing throws;
        // CertificateException and IOException go to the caller.
        try (InputStream caInput = new BufferedInputStream(context.getAssets().open(assetFileName))) {
            return factory.generateCertificate(caInput);
        }
    }

    /**
     * 驗證憑證，是否為 ROOT CA 所簽發的
     */
    private static boolean verifyCertificateExist(Certificate assetCertificate, SSLSession sslSession) {
        Certificate[] certificates = null;
        try {
            // SSLPeerUnverifiedException is logged and leaves the array null, which leads to false
            // below; any other exception returns false at once.
            certificates = sslSession.getPeerCertificates();
        } catch (SSLPeerUnverifiedException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        if (certificates != null && certificates.length != 0) {
            // Returns true as soon as any certificate in the peer chain verifies against the asset
            // public key. verify throws on a mismatch, which is caught so the next certificate is
            // tried. A null asset certificate makes every attempt fail the same way.
            for (Certificate certificate : certificates) {
                try {
                    certificate.verify(assetCertificate.getPublicKey());
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * 驗證 hostname 是否為指定的 domain
     */
    private static boolean verifyHostNameMatch(String hostname) {
        // A null hostname would throw here.
        for (String url : canVerifierUrl) {
            if (hostname.endsWith(url)) return true;
        }
        return false;
    }

    /**
     * 驗證憑證與 hostname
     */
    public static boolean verifyAll(Certificate assetCertificate, SSLSession sslSession, String hostname) {
        // Rejection by the default verifier is final. After that, a matching signature returns
        // true; otherwise a host under a listed suffix still passes through the fallback.
        if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, sslSession)) return false;
        if (verifyCertificateExist(assetCertificate, sslSession)) return true;
        return verifyHostNameMatch(hostname);
    }
}
