/*
 * Helps HTTPS connections decide what to trust. getCertificate loads an X.509 certificate from the
 * app's assets, and getSocketFactory builds a TLS socket factory whose only trust anchor is that
 * certificate. verifyAll accepts or rejects a session for a hostname. It does this by checking the
 * peer chain against a local certificate's public key, falling back to a fixed list of host
 * suffixes, and in both cases also applying the platform's default hostname verifier.
 */
package com.tortafen.web;

import android.content.Context;
import android.content.res.AssetManager;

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

public class SslHelper
{
    /**
     * Suffixes are matched with endsWith, so "x.gov.tw" matches ".gov.tw" but the bare "gov.tw"
     * does not, because of the leading dot.
     */
    private static String[] canVerifierUrl = new String[]  { ".gov.taipei", ".gov.tw"};

    SSLSocketFactory getSocketFactory(Certificate serverCert)
            throws IOException, NoSuchAlgorithmException, KeyManagementException, KeyStoreException, CertificateException
    {
        // load(null, null) creates an empty in-memory store, so serverCert is its only entry.
        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        keyStore.load(null, null);
        keyStore.setCertificateEntry("ca-certificate", serverCert);

        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(keyStore);

        SSLContext ctx = SSLContext.getInstance("TLS");
        // No key managers are passed, so the client presents no certificate, and a null random
        // source selects the default.
        ctx.init(null, tmf.getTrustManagers(), null);

        return ctx.getSocketFactory();
    }
    
    /**
     * Parses the first certificate in the named asset. open throws IOException when the asset is
     * missing, and try-with-resources closes the buffered stream together with the asset stream
     * beneath it.
     */
    public Certificate getCertificate(Context context, String name)
            throws CertificateException, IOException
    {
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        AssetManager assetManager = context.getAssets();
        InputStream inputStream = assetManager.open(name);
        try (BufferedInputStream bis = new BufferedInputStream(inputStream)) {
            return cf.generateCertificate(bis);
        }
    }

    private static boolean verifyCertificateExist(Certificate localCert, SSLSession session)
    {
        Certificate[] serverCerts=null;
        try {
            // An unverified peer is only logged and leaves serverCerts null, so the check below
            // returns false.
            serverCerts = session.getPeerCertificates();
        } catch (SSLPeerUnverifiedException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        if(serverCerts == null || serverCerts.length == 0) return false;

        // The first peer certificate, other than one carrying the local key itself, whose signature
        // verifies with the local key accepts the session. Leaf and intermediates are tried in the
        // order the session reports them.
        for (Certificate serverCert : serverCerts) {
            try {
                if (serverCert.getPublicKey().equals(localCert.getPublicKey())) continue;
                serverCert.verify(localCert.getPublicKey());
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    /**
     * Returns true when the hostname ends with any listed suffix. The hostname must not be null,
     * since endsWith is called on it.
     */
    private static boolean verifyHostNameMatch(String hostname)
    {
        for (String url : canVerifierUrl) {
            if (hostname.endsWith(url)) return true;
        }
        return false;
    }

    public static boolean verifyAll(Certificate localCert, SSLSession session, String hostname)
    {
    	// When the local-certificate check passes, the host is checked only by the platform's
    	// default verifier. Only when it fails is the host limited to the suffix list and still
    	// checked by the platform's default verifier.
    	if(verifyCertificateExist(localCert, session))
    		return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
    	// For example, with the certificate check failed, "a.gov.taipei" is accepted only if the
    	// default verifier also accepts it, while "example.com" is rejected outright.
    	return verifyHostNameMatch(hostname)
    			&& HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
    }

}
