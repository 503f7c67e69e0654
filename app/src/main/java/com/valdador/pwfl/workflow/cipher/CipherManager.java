package com.valdador.pwfl.workflow.cipher;

import com.valdador.pwfl.archive.WfFile;

import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.lang3.StringUtils;

/**
 * The content of an archived file that its class keeps encrypted, decrypted with the file's own
 * algorithm (a JCE transformation), key and initialization vector (both Base64).
 */
public final class CipherManager {

	private CipherManager() {
	}

	/** The decrypted content when the file is kept encrypted, else the stream itself. */
	public static InputStream decryptFile(InputStream content, WfFile file) throws GeneralSecurityException {
		if (!file.isEncrypted()) {
			return content;
		}
		String transformation = file.getCipherAlgorithm();
		Cipher cipher = Cipher.getInstance(transformation);
		SecretKeySpec key = new SecretKeySpec(Base64.getDecoder().decode(file.getCipherKey()), StringUtils.substringBefore(transformation, "/"));
		if (StringUtils.isNotBlank(file.getCipherIV())) {
			cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(Base64.getDecoder().decode(file.getCipherIV())));
		} else {
			cipher.init(Cipher.DECRYPT_MODE, key);
		}
		return new CipherInputStream(content, cipher);
	}
}
