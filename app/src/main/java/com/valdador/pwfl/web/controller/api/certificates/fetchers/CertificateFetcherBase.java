package com.valdador.pwfl.web.controller.api.certificates.fetchers;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Reads the certificates a server presents on host and port. The handshake accepts any
 * certificate, since the point is to see the ones not trusted yet.
 */
public abstract class CertificateFetcherBase {

    protected final String host;
    protected final int port;

    protected CertificateFetcherBase(String host, int port) {
        this.host = host;
        this.port = port;
    }

    /** The server's certificate chain; timeout in milliseconds. */
    public abstract Certificate[] tryFetch(int timeout);

    protected SSLSocketFactory getInsecureSocketFactory() throws NoSuchAlgorithmException, KeyManagementException {
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, new TrustManager[] {new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) {
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) {
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        }}, null);
        return context.getSocketFactory();
    }
}
