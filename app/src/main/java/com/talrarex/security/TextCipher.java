package com.talrarex.security;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the secrets the program stores (password system parameters, client secrets, mail
 * passwords) with AES; the text form is Base64 of the random IV followed by the cipher text. The key
 * is derived from the pass phrase in the system property pwfl.cipher.passphrase, or from the
 * program's default one.
 */
public final class TextCipher {

	static final String PASS_PHRASE = System.getProperty("pwfl.cipher.passphrase", "pwfl text cipher");
	private static final SecretKeySpec KEY = key();
	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private static final int IV_LENGTH = 16;
	private static final SecureRandom RANDOM = new SecureRandom();

	private TextCipher() {
	}

	public static String encrypt(String plainText) throws GeneralSecurityException {
		byte[] iv = new byte[IV_LENGTH];
		RANDOM.nextBytes(iv);
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, KEY, new IvParameterSpec(iv));
		byte[] encrypted = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
		return Base64.getEncoder().encodeToString(ByteBuffer.allocate(iv.length + encrypted.length).put(iv).put(encrypted).array());
	}

	public static String decrypt(String cipherText) throws GeneralSecurityException {
		byte[] data = Base64.getDecoder().decode(cipherText);
		if (data.length <= IV_LENGTH) {
			throw new GeneralSecurityException("Text is not encrypted by TextCipher");
		}
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, KEY, new IvParameterSpec(data, 0, IV_LENGTH));
		return new String(cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH), StandardCharsets.UTF_8);
	}

	private static SecretKeySpec key() {
		try {
			byte[] hash = MessageDigest.getInstance("SHA-256").digest(PASS_PHRASE.getBytes(StandardCharsets.UTF_8));
			return new SecretKeySpec(hash, 0, 16, "AES");
		} catch (NoSuchAlgorithmException e) {
			// every Java platform has SHA-256
			throw new IllegalStateException(e);
		}
	}
}
