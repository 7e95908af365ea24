package com.garraren.banescomovilpa.tcmbpa.android.edgehybrid.helpers;

import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Provides functionality related to TLS.
 */
public class TLSHelper {

    private static SSLSocketFactory developmentModeSSLSocketFactory = null;

    /**
     * Give the connection an SSL Socket Factory that does not make any
     * TLS validations. This allows the connection to trust all certificates;
     * the default factory, and so every other connection, keeps them.
     *
     * This method must only be used for development mode.
     *
     * @param connection The connection in which to set the socket factory.
     */
    public static void trustAllCertificates(final HttpsURLConnection connection) {
        if (developmentModeSSLSocketFactory != null) {
            connection.setSSLSocketFactory(developmentModeSSLSocketFactory);
            return;
        }

        final TrustManager[] trustAllCerts = new TrustManager[] { new X509TrustManager() {

            @Override
            public void checkClientTrusted(java.security.cert.X509Certificate[] chain, String authType) throws CertificateException {

            }

            @Override
            public void checkServerTrusted(final java.security.cert.X509Certificate[] chain, final String authType) throws CertificateException {

            }

            @Override
            public java.security.cert.X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }

            public void checkClientTrusted(javax.security.cert.X509Certificate[] x509Certificates, String s) throws javax.security.cert.CertificateException {

            }

            public void checkServerTrusted(javax.security.cert.X509Certificate[] x509Certificates, String s) throws javax.security.cert.CertificateException {

            }
        } };

        try {
            // Create a trust manager that does not validate certificate chains
            // Install the all-trusting trust manager
            final SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, trustAllCerts, new SecureRandom());
            // Create an ssl socket factory with our all-trusting manager
            developmentModeSSLSocketFactory = sslContext.getSocketFactory();
            connection.setSSLSocketFactory(developmentModeSSLSocketFactory);
        } catch (final Exception e) {
            LogHelper.e("ERROR_TRUST_ALL_CERTS", "Error in setting the development mode SSL Socket Factory", e);
        }
    }

    /**
     * Set a hostname verifier that accepts every hostname.
     *
     * @param connection The connection in which to set the hostname verifier.
     */
    public static void setAllowAllHostnameVerifier(final HttpsURLConnection connection) {
        connection.setHostnameVerifier(new HostnameVerifier() {
            @Override
            public boolean verify(final String hostname, final SSLSession session) {
                return true;
            }
        });
    }
}
