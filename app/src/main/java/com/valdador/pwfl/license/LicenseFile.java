package com.valdador.pwfl.license;

import com.valdador.pwfl.license.exceptions.LicenseInvalidException;

import java.io.IOException;
import java.io.InputStream;
import java.security.PublicKey;

/**
 * An uploaded licence file: its encrypted licence data, verified by the licence issuer's public key.
 * This build holds no issuer's key, so no key verifies a licence file and none is taken from the file itself.
 */
public class LicenseFile {

	private final byte[] encryptedData;

	public LicenseFile(InputStream input) throws IOException, LicenseInvalidException {
		if (input == null) {
			throw new LicenseInvalidException(LicenseAccessor.NO_LICENSE);
		}
		encryptedData = input.readAllBytes();
	}

	public byte[] getEncryptedData() {
		return encryptedData;
	}

	/** The issuer's key that verifies this licence: none can be had here. */
	public PublicKey getPublicKey() throws LicenseInvalidException {
		throw new LicenseInvalidException(LicenseAccessor.UNVERIFIED_LICENSE);
	}
}
