/*
 * Opens a plain TCP connection within the timeout, wraps it in a TLS socket from the base class's
 * accept-all factory, runs the handshake and returns the chain the server sent. Any failure along
 * the way, whether connect, timeout or handshake, comes back as a CertificateScanException that
 * names host and port.
 */
package com.valdador.pwfl.web.controller.api.certificates.fetchers;

import com.valdador.pwfl.certificates.exceptions.CertificateScanException;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.cert.Certificate;

import javax.net.ssl.SSLSocket;

/**
 * Reads a server's certificates over a connection that is TLS from the start.
 */
public class CertificateFetcherSimple extends CertificateFetcherBase {

    public CertificateFetcherSimple(String host, int port) {
        super(host, port);
    }

    @Override
    public Certificate[] tryFetch(int timeout) {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(host, port), timeout);
            // The same timeout also bounds each read during the handshake, so a server that
            // accepts the connection but never answers ends in an exception instead of a hang.
            socket.setSoTimeout(timeout);
            // Passing true makes closing the TLS socket close the underlying socket as well.
            try (SSLSocket sslSocket = (SSLSocket) getInsecureSocketFactory().createSocket(socket, host, port, true)) {
                sslSocket.startHandshake();
                return sslSocket.getSession().getPeerCertificates();
            }
        } catch (Exception e) {
            throw new CertificateScanException("Cannot read the certificates of " + host + ":" + port, e);
        }
    }
}
