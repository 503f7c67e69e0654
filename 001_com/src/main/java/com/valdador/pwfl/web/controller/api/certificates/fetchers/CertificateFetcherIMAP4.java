/*
 * Reads the certificate chain that an IMAP server presents. It first delegates to
 * CertificateFetcherSimple on the same host and port. If that throws ServiceException, it opens a
 * plain socket, sends the IMAP STARTTLS command and upgrades the same connection to TLS to read
 * the peer certificates. Connection, timeout and TLS setup failures are rethrown as
 * CertificateScanException, and both sockets are closed quietly on every exit.
 */
package com.valdador.pwfl.web.controller.api.certificates.fetchers;

import com.valdador.pwfl.certificates.exceptions.CertificateScanException;
import com.valdador.pwfl.util.exception.ServiceException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.io.IOUtils;

@Slf4j
public class CertificateFetcherIMAP4 extends CertificateFetcherBase {
	
	public CertificateFetcherIMAP4(String host, int port) {
		super(host, port);
	}

	@Override
	public Certificate[] tryFetch(int timeout) {
		
		// A result from the simple fetcher is returned as is; only ServiceException leads on to
		// the STARTTLS path.
		try {
			CertificateFetcherSimple fetcher = new CertificateFetcherSimple(host, port);
			return fetcher.tryFetch(timeout);
		} catch (ServiceException e) {
			// do nothing, retry fetching with STARTTLS
		}

		Socket socket = null;
		SSLSocket sslSocket = null;
		
		try {
			
			SSLSocketFactory ssf = getInsecureSocketFactory();

			socket = new Socket();
			socket.connect(new InetSocketAddress(host, port), timeout);
			// The same timeout bounds the connect and every later read, so a silent server ends in
			// SocketTimeoutException.
			socket.setSoTimeout(timeout);

			BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));

			// Discards the server greeting without checking it.
			reader.readLine();
			
			// A0 is the command tag IMAP requires before each command.
			writer.write("A0 STARTTLS");
			writer.newLine();
			writer.flush();
			
			// The STARTTLS reply is read but not checked.
			reader.readLine();
			
			// Layers TLS over the connected socket; autoClose true means closing sslSocket also
			// closes socket.
			sslSocket = (SSLSocket) ssf.createSocket(socket, host, port, true);
			sslSocket.startHandshake();

			return sslSocket.getSession().getPeerCertificates();

		} catch (KeyManagementException e) {
			throw new CertificateScanException("Could not create SSL socket", e);
		} catch (NoSuchAlgorithmException e) {
			throw new CertificateScanException("Unknown secure algorithm", e);
		} catch (SocketTimeoutException e) {
			// This catch comes before the IOException catch because SocketTimeoutException is a
			// subclass of IOException.
			throw new CertificateScanException("Target host is unreachable", e);
		} catch (IOException e) {
			throw new CertificateScanException("Error occurred during estabilishing connection", e);
		} finally {
			IOUtils.closeQuietly(sslSocket);
			IOUtils.closeQuietly(socket);
		}
	}

}
