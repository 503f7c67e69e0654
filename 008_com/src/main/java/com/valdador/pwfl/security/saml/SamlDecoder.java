/*
 * Extracts the NameID of the subject from an encoded SAML response after validating it against
 * identity provider metadata with the Coveo SAML client. The metadata comes either as a Reader or
 * is downloaded from the URL passed in the fingerprint argument. Lombok's SneakyThrows lets
 * checked exceptions escape undeclared.
 */
package com.valdador.pwfl.security.saml;

import com.coveo.saml.SamlClient;
import com.coveo.saml.SamlResponse;

import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.net.URL;

import lombok.SneakyThrows;

import org.apache.commons.io.IOUtils;

public class SamlDecoder {

	@SneakyThrows
	public static String decodeUserId(String samlResponse, String certificateFingerprint) {
		Reader metadata = readMetadata(certificateFingerprint);
		return decodeUserId(samlResponse, metadata);
	}

	@SneakyThrows
	public static String decodeUserId(String encodedSamlResponse, Reader idpMetadata) {
		SamlClient samlClient = SamlClient.fromMetadata("", "", idpMetadata);
		// "POST" names the binding the encoded response arrived through.
		SamlResponse samlResponse = samlClient.decodeAndValidateSamlResponse(encodedSamlResponse, "POST");
		return samlResponse.getNameID();
	}

	private static Reader readMetadata(String fingerprint) throws Exception {
		try (InputStream inputStream = new URL(fingerprint).openStream()) {
			// The whole stream is read into memory before try-with-resources closes the
			// connection, so the returned reader stays usable.
			return new StringReader(IOUtils.toString(inputStream));
		}
	}
}
