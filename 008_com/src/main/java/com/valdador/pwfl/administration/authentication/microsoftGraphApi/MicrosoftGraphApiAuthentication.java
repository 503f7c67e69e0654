/*
 * JPA entity holding one Microsoft Graph API connection setup in table pm_ms_graph_api_auth, with
 * the client secret stored encrypted by TextCipher. Writes that should encrypt go through
 * setEncryptedClientSecret or the builder's encryptedClientSecret. Reads that need plain text go
 * through getDecryptedClientSecret. The Lombok-generated clientSecret getter, setter and builder
 * method pass the stored value through untouched. Encryption and decryption failures surface as
 * unchecked EncryptingException and DecryptingException, with the original cause attached.
 */
package com.valdador.pwfl.administration.authentication.microsoftGraphApi;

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

@Entity
@Table(name ="pm_ms_graph_api_auth")
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
@Builder(builderClassName = "Builder")
public class MicrosoftGraphApiAuthentication {

	@Id
	private String id;

	@Column(nullable = false)
	private String name;

	@Column(nullable = false)
	@Enumerated(EnumType.STRING)
	private MicrosoftGraphApiAuthenticationMethod authenticationMethod;

	@Column(length = 1024)
	private String userId;

	@Column(nullable = false, length = 1024)
	private String clientId;

	@Column(nullable = false, length = 1024)
	private String tenantId;

	/**
	 * This field holds TextCipher output, not the plain secret, when it is written through the
	 * encrypting setter or builder method.
	 */
	@Column(length = 2048)
	private String clientSecret;

	@Column(nullable = false)
	private Boolean defaultConfiguration;

	@Column(nullable = false)
	private boolean active = false;

	@Column(length = 1024)
	private String scope;

	/**
	 * The stored value must be ciphertext or empty; a plain value set through setClientSecret
	 * makes decryption fail with DecryptingException.
	 */
	public String getDecryptedClientSecret() {
		return decryptClientSecret(this.clientSecret);
	}

	public void setEncryptedClientSecret(String clientSecret) {
		this.clientSecret = encryptClientSecret(clientSecret);
	}

	/**
	 * Null or empty input is returned unchanged without calling TextCipher, so an unset secret
	 * stays unset in both directions.
	 */
	private static String decryptClientSecret(String encryptedClientSecret) {
		if (StringUtils.isEmpty(encryptedClientSecret)) {
			return encryptedClientSecret;
		}

		try {
			return TextCipher.decrypt(encryptedClientSecret);
		} catch (Exception e) {
			throw new DecryptingException("Failed to decrypt", e);
		}
	}

	private static String encryptClientSecret(String clientSecret) {
		if (StringUtils.isEmpty(clientSecret)) {
			return clientSecret;
		}

		try {
			return TextCipher.encrypt(clientSecret);
		} catch (Exception e) {
			throw new EncryptingException("Failed to encrypt", e);
		}
	}

	/**
	 * Extends the Lombok-generated builder. Calling its clientSecret method instead would store
	 * the value unencrypted.
	 */
	public static class Builder {
		public Builder encryptedClientSecret(String clientSecret) {
			this.clientSecret = encryptClientSecret(clientSecret);
			return this;
		}
	}
}
