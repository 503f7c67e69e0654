/*
 * Maps one Google API configuration: the service account key fields or an OAuth client's id and
 * secret, plus default and active flags. The private key and client secret pass through TextCipher
 * in the encrypted setters and builder methods and in the decrypted getters. Lombok's plain
 * accessors handle the stored ciphertext unchanged.
 */
package com.valdador.pwfl.administration.authentication.googleApi;

import com.talrarex.security.TextCipher;
import com.valdador.pwfl.administration.configuration.exception.DecryptingException;
import com.valdador.pwfl.administration.configuration.exception.EncryptingException;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import org.apache.commons.lang3.StringUtils;

/**
 * Credentials of a Google API project (service account key fields or OAuth client); the private
 * key and the client secret are stored encrypted.
 */
@Entity
@Table(name = "pm_google_api_auth")
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
@Builder(builderClassName = "Builder")
public class GoogleApiAuthentication {

	/**
	 * GoogleApiAuthenticationServiceImpl.save fills in a random UUID when this is blank.
	 */
	@Id
	private String id;

	@Column(nullable = false)
	private String name;

	/**
	 * Stored by constant name, so renaming a GoogleApiAuthenticationMethod constant leaves
	 * existing rows unreadable.
	 */
	@Column(nullable = false)
	@Enumerated(EnumType.STRING)
	private GoogleApiAuthenticationMethod authenticationMethod;

	/**
	 * A wrapper that may be null in memory although the column is not nullable. The service's
	 * validation sets it to false before saving.
	 */
	@Column(nullable = false)
	private Boolean defaultConfiguration;

	private String type;

	@Column(length = 1024)
	private String projectId;

	@Column(length = 1024)
	private String privateKeyId;

	@Column(length = 8192)
	private String privateKey;

	@Column(length = 1024)
	private String clientEmail;

	@Column(length = 1024)
	private String clientId;

	@Column(length = 1024)
	private String authUri;

	@Column(length = 1024)
	private String tokenUri;

	@Column(length = 1024)
	private String authProviderX509CertUrl;

	@Column(length = 1024)
	private String clientX509CertUrl;

	@Column(length = 1024)
	private String universeDomain;

	@Column(length = 1024)
	private String driveId;

	@Column(length = 2048)
	private String clientSecret;

	/**
	 * Starts false. The service's connect sets it to true after a successful test, and
	 * findDefaultConfiguration returns only rows where it is true.
	 */
	@Column(nullable = false)
	private boolean active = false;

	/**
	 * Returns the plain key, or null or empty as stored.
	 */
	public String getDecryptedPrivateKey() {
		return decrypt(privateKey);
	}

	public void setEncryptedPrivateKey(String privateKey) {
		this.privateKey = encrypt(privateKey);
	}

	public String getDecryptedClientSecret() {
		return decrypt(clientSecret);
	}

	public void setEncryptedClientSecret(String clientSecret) {
		this.clientSecret = encrypt(clientSecret);
	}

	/**
	 * Null or empty is returned unchanged, so an unset field stays unset. Any cipher failure
	 * becomes a DecryptingException that keeps the cause.
	 */
	private static String decrypt(String value) {
		if (StringUtils.isEmpty(value)) {
			return value;
		}
		try {
			return TextCipher.decrypt(value);
		} catch (Exception e) {
			throw new DecryptingException("Failed to decrypt", e);
		}
	}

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
	 * The encrypted... methods encrypt first, unlike the generated privateKey(...) and
	 * clientSecret(...).
	 */
	public static class Builder {
		/**
		 * Sets the privateKey field of the Lombok-generated builder.
		 */
		public Builder encryptedPrivateKey(String privateKey) {
			this.privateKey = encrypt(privateKey);
			return this;
		}

		public Builder encryptedClientSecret(String clientSecret) {
			this.clientSecret = encrypt(clientSecret);
			return this;
		}
	}
}
