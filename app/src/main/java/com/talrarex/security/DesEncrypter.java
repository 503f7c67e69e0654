package com.talrarex.security;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

/**
 * Password-based DES encryption of the domain (LDAP) passwords kept in the database; the text form
 * is Base64. The pass phrase is TextCipher's (the system property pwfl.cipher.passphrase, or the
 * program's default one). A text that cannot be processed gives null.
 */
public class DesEncrypter {

	private static final String ALGORITHM = "PBEWithMD5AndDES";
	private static final byte[] SALT = { (byte) 0xA9, (byte) 0x9B, (byte) 0xC8, (byte) 0x32, (byte) 0x56, (byte) 0x35, (byte) 0xE3, (byte) 0x03 };
	private static final int ITERATIONS = 19;

	private final Cipher encryptCipher;
	private final Cipher decryptCipher;

	public DesEncrypter() {
		try {
			char[] passPhrase = TextCipher.PASS_PHRASE.toCharArray();
			SecretKey key = SecretKeyFactory.getInstance(ALGORITHM).generateSecret(new PBEKeySpec(passPhrase, SALT, ITERATIONS));
			PBEParameterSpec params = new PBEParameterSpec(SALT, ITERATIONS);
			encryptCipher = Cipher.getInstance(ALGORITHM);
			encryptCipher.init(Cipher.ENCRYPT_MODE, key, params);
			decryptCipher = Cipher.getInstance(ALGORITHM);
			decryptCipher.init(Cipher.DECRYPT_MODE, key, params);
		} catch (Exception e) {
			throw new IllegalStateException("Cannot initialize DES cipher", e);
		}
	}

	public String encrypt(String text) {
		if (text == null) {
			return null;
		}
		try {
			return Base64.getEncoder().encodeToString(encryptCipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			return null;
		}
	}

	public String decrypt(String text) {
		if (text == null) {
			return null;
		}
		try {
			return new String(decryptCipher.doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}
}
