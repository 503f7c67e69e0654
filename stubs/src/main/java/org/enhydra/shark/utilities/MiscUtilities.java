/* Stand-in for org.enhydra.shark.utilities.MiscUtilities of the workflow engine (outside code that no registry serves), written from the program's callers: the digest under which user passwords are kept. */
package org.enhydra.shark.utilities;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

public class MiscUtilities {

	private MiscUtilities() {
	}

	/** The Base64 of the SHA-256 digest of the password, or null for null. */
	public static String passwordDigest(String password) {
		if (password == null) {
			return null;
		}
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			return Base64.getEncoder().encodeToString(md.digest(password.getBytes(StandardCharsets.UTF_8)));
		} catch (NoSuchAlgorithmException ex) {
			throw new IllegalStateException(ex);
		}
	}
}
