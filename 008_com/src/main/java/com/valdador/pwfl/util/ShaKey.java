package com.valdador.pwfl.util;

import org.enhydra.shark.api.RootException;
import org.springframework.stereotype.Service;

@Service("shaKey")
public class ShaKey extends Encrypter  { 
	
	private static String DIGEST_ALGORITHM = "SHA-1";
	private static String DIGEST_SALT = "<DIGEST_SALT>";

	/**
	 * Generate SHA1 hash key from sourceMessage.
	 * 
	 * @param sourceMessage
	 * @return generated key
	 * @throws RootException
	 */
	public String get(String sourceMessage) throws RootException {
		// get and isCorrect must use the same algorithm and salt, or keys produced earlier stop
		// validating.
		return super.digest(DIGEST_ALGORITHM, sourceMessage, DIGEST_SALT);
	}
	
	/**
	 * Check if key is valid for sourceMessage. 
	 * 
	 * @param keyToValidate
	 * @param sourceMessage
	 * @return true if key is valid, otherwise false
	 */
	public Boolean isCorrect(String keyToValidate, String sourceMessage) {
		return super.isKeyCorrect(keyToValidate, DIGEST_ALGORITHM, sourceMessage, DIGEST_SALT);
	}


}
