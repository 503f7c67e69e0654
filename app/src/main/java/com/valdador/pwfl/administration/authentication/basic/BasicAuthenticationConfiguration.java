/*
 * Maps one row of basic-authentication credentials: a required name, a user name and a password
 * stored as TextCipher ciphertext. getDecryptedPassword, setEncryptedPassword and the builder's
 * encryptedPassword go through the cipher. Lombok's getPassword, setPassword and password(...)
 * read and write the stored text unchanged.
 */
package com.valdador.pwfl.administration.authentication.basic;

import com.talrarex.security.TextCipher;
import com.valdador.pwfl.administration.configuration.exception.DecryptingException;
import com.valdador.pwfl.administration.configuration.exception.EncryptingException;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import org.apache.commons.lang3.StringUtils;

/**
 * User name and password for HTTP basic authentication against an outside service; the password
 * is stored encrypted.
 */
@Entity
@Table(name = "pm_basic_auth_config")
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
@Builder(builderClassName = "Builder")
public class BasicAuthenticationConfiguration {

	@Id
	private String id;

	@Column(nullable = false)
	private String name;

	@Column(length = 1024)
	private String username;

	@Column(length = 2048)
	private String password;

	public String getDecryptedPassword() {
		// Null or empty is returned as stored, without calling the cipher.
		if (StringUtils.isEmpty(password)) {
			return password;
		}
		try {
			return TextCipher.decrypt(password);
		} catch (Exception e) {
			// Any failure from the cipher becomes a DecryptingException that keeps the cause.
			throw new DecryptingException("Failed to decrypt", e);
		}
	}

	public void setEncryptedPassword(String password) {
		this.password = encrypt(password);
	}

	/**
	 * Shared by the setter and the builder, so both store null and empty unchanged and wrap cipher
	 * failures in EncryptingException.
	 */
	private static String encrypt(String value) {
		if (StringUtils.isEmpty(value)) {
			return value;
		}
		try {
			return TextCipher.encrypt(value);
		} catch (Exception e) {
			throw new EncryptingException("Failed to encrypt", e);
		}
	}

	/**
	 * encryptedPassword encrypts first, unlike the generated password(...).
	 */
	public static class Builder {
		/**
		 * Sets the password field of the builder Lombok generates into this class.
		 */
		public Builder encryptedPassword(String password) {
			this.password = encrypt(password);
			return this;
		}
	}
}
