/*
 * Reads the certificate chain that an SMTP server presents. It first delegates to
 * CertificateFetcherSimple. On ServiceException it connects in plain text, takes the server's host
 * name from the greeting, sends EHLO with it, reads past the multi-line reply, then sends STARTTLS
 * and upgrades the same socket to TLS to return the peer certificates. A greeting with fewer than
 * two words or an EHLO reply cut off by the closed connection ends in CertificateScanException, as
 * do connection, timeout and TLS setup errors. Both sockets are closed quietly in finally.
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
public class CertificateFetcherSMTP extends CertificateFetcherBase {

	public CertificateFetcherSMTP(String host, int port) {
		super(host, port);
	}

	@Override
	public Certificate[] tryFetch(int timeout) {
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
			socket.setSoTimeout(timeout);

			BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));

			String greetResponse = reader.readLine();
			// A null greeting means the connection closed; it becomes an empty array so the length
			// check below rejects it.
			String[] greetResponseTokens = greetResponse == null ? new String[0] : greetResponse.split(" ");
			if (greetResponseTokens.length < 2) {
				throw new CertificateScanException("Unknown server response");
			}
			// The second word of the greeting, for example mx1 from "220 mx1 ESMTP ready", is sent
			// back in EHLO.
			String mailHostName = greetResponseTokens[1];
			
			writer.write("EHLO " + mailHostName);
			writer.newLine();
			writer.flush();
			
			String ehloLine;
			// Consumes every continuation line starting with "250-" and stops on the first other
			// line, normally the final "250 " line; that line's code is not checked.
			while ((ehloLine = reader.readLine()) != null && ehloLine.startsWith("250-")) {} // skip response
			// Null here means the server closed the connection before ending its EHLO reply.
			if (ehloLine == null) {
				throw new CertificateScanException("Unknown server response");
			}

			writer.write("STARTTLS");
			writer.newLine();
			writer.flush();

			// The reply to STARTTLS is read but not checked.
			reader.readLine();

			// Upgrades the existing connection; autoClose true makes closing sslSocket also close
			// socket.
			sslSocket = (SSLSocket) ssf.createSocket(socket, host, port, true);
			sslSocket.startHandshake();

			return sslSocket.getSession().getPeerCertificates();

		} catch (KeyManagementException e) {
			throw new CertificateScanException("Could not create SSL socket", e);
		} catch (NoSuchAlgorithmException e) {
			throw new CertificateScanException("Unknown secure algorithm", e);
		} catch (SocketTimeoutException e) {
			// Must stay before the IOException catch, since SocketTimeoutException is a subclass
			// of IOException.
			throw new CertificateScanException("Target host is unreachable", e);
		} catch (IOException e) {
			throw new CertificateScanException("Error occurred during estabilishing connection", e);
		} finally {
			IOUtils.closeQuietly(sslSocket);
			IOUtils.closeQuietly(socket);
		}
	}

}
