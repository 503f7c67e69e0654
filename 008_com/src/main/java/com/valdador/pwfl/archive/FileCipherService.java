/*
 * Encrypts and decrypts file content, either as raw streams or for stored files addressed by id.
 */
package com.valdador.pwfl.archive;

import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.NoSuchPaddingException;

public interface FileCipherService {
	
	
	/**
	 * Returns the encrypted stream together with a key string; NoSuchAlgorithmException and
	 * NoSuchPaddingException signal an algorithm name the JCA provider cannot resolve.
	 */
	public EncryptedFile encryptFile(InputStream inputStream, String cipherAlgorithm, int keySize) throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, IOException;
	
	public InputStream decryptFile (InputStream inputStream, String cipherKey, String cipherAlgorithm) throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, IOException;
	
	public void encryptFile(Long fileId) throws IOException, NoSuchPaddingException, NoSuchAlgorithmException, InvalidKeyException ;		

	public void decryptFile(Long fileId) throws IOException, NoSuchPaddingException, NoSuchAlgorithmException, InvalidKeyException;
	
	
}
