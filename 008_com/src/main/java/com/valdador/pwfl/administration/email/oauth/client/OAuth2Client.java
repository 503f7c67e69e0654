/*
 * Persists an OAuth2 client's settings, along with the connections it owns. The client secret is
 * held encrypted in the entity and is passed through TextCipher on the way in and out. The
 * builder's encryptedClientSecret and the setter setEncryptedClientSecret encrypt the secret, and
 * getDecryptedClientSecret reverses it. The plain clientSecret accessors read and write the stored
 * value unchanged. Allowed groups are stored as one comma-joined column and exposed as a trimmed
 * list.
 */
package com.valdador.pwfl.administration.email.oauth.client;

import com.talrarex.security.TextCipher;
import com.valdador.pwfl.administration.configuration.exception.DecryptingException;
import com.valdador.pwfl.administration.configuration.exception.EncryptingException;
import com.valdador.pwfl.administration.email.oauth.connection.OAuth2Connection;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToMany;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import org.apache.commons.lang3.StringUtils;

@Entity
@Table(name = "pm_oauth_client")
@SequenceGenerator(name = "pm_oauth_client_id_seq", sequenceName = "pm_oauth_client_id_seq")
@Builder
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class OAuth2Client {

    /**
     * Holds the name of the connections field, so callers can refer to that association by name.
     */
    public static final String JOIN_CONNECTIONS = "connections";

    @Id
    @GeneratedValue(strategy = GenerationType.AUTO, generator = "pm_oauth_client_id_seq")
    private Long id;

    private String name;

    @Column(nullable = false)
    @Enumerated(EnumType.STRING)
    private OAuth2AuthenticationMethod authenticationMethod;

    @Column(length = 512)
    private String clientId;

    @Column(length = 512)
    private String clientSecret;

    @Column(length = 512)
    private String scope;

    @Column(length = 512)
    private String authorizationUrl;

    @Column(length = 512)
    private String tokenUrl;

    @Column(length = 512)
    private String redirectUrl;

    /**
     * Not nullable, so a missing value is stored as false rather than null.
     */
    @Column(name = "pkce", nullable = false)
    private boolean pkce;

    /**
     * Stores a comma-joined list that is read and written through the list accessors below.
     */
    @Column(name = "allowed_groups", length = 2000)
    private String allowedGroups;

    /**
     * With cascade ALL and orphanRemoval, connection rows follow this client's lifecycle. A
     * connection dropped from this list is deleted, and the foreign key is the clientid column on
     * the connection table.
     */
    @OneToMany(cascade = CascadeType.ALL, orphanRemoval = true)
    @JoinColumn(name = "clientid")
    private List<OAuth2Connection> connections;

    public String getDecryptedClientSecret() {
        // A null or empty secret is returned as stored, without attempting decryption.
        if (StringUtils.isNotEmpty(clientSecret)) {
            try {
                return TextCipher.decrypt(clientSecret);
            } catch (Exception ex) {
                // Any failure from the cipher surfaces as a DecryptingException.
                throw new DecryptingException();
            }
        }
        return clientSecret;
    }

    public void setEncryptedClientSecret(String clientSecret) {
        if (StringUtils.isNotEmpty(clientSecret)) {
            try {
                this.clientSecret = TextCipher.encrypt(clientSecret);
            } catch (Exception ex) {
                throw new EncryptingException();
            }
        } else {
            this.clientSecret = clientSecret;
        }
    }

    /**
     * For example, "a, ,b" splits to "a", " ", "b", and after trimming and filtering yields [a,
     * b].
     */
    public List<String> getAllowedGroupsList() {
        if (StringUtils.isBlank(allowedGroups)) {
            // A null or blank column gives an immutable empty list.
            return Collections.emptyList();
        }
        return Arrays.stream(allowedGroups.split(","))
                .map(String::trim)
                .filter(StringUtils::isNotBlank)
                .collect(Collectors.toList());
    }

    public void setAllowedGroupsList(List<String> groups) {
        // An empty or null list clears the column to null rather than storing an empty string.
        if (groups == null || groups.isEmpty()) {
            this.allowedGroups = null;
        } else {
            // Blank and null entries are dropped before joining, so ["a ", " ", "b"] is stored as
            // "a,b".
            this.allowedGroups = groups.stream()
                    .filter(StringUtils::isNotBlank)
                    .map(String::trim)
                    .collect(Collectors.joining(","));
        }
    }

    /**
     * This merges with the builder Lombok generates. It adds a method that fills the builder's
     * clientSecret with the encrypted form, so build() stores ciphertext.
     */
    public static class OAuth2ClientBuilder {
        public OAuth2ClientBuilder encryptedClientSecret(String clientSecret) {
            if (StringUtils.isNotEmpty(clientSecret)) {
                try {
                    this.clientSecret = TextCipher.encrypt(clientSecret);
                } catch (Exception ex) {
                    throw new EncryptingException();
                }
            } else {
                this.clientSecret = clientSecret;
            }
            return this;
        }
    }
}
