/*
 * Persists one mail account's settings as a JPA entity: mail and SMTP hosts, port, timeout, user
 * names, SSL and STARTTLS flags, debug, retry timing for buffered sending, and extra copy
 * recipients. Lombok generates accessors, a builder and both constructors, and the field
 * initializers supply defaults when the no-arg constructor is used. The password is kept
 * encrypted: the encrypting setter and builder method pass it through TextCipher, and
 * getDecryptedUserPassword reverses that. Null or empty passwords skip the cipher in both
 * directions.
 */
package com.valdador.pwfl.administration.email.configuration;

import com.talrarex.security.TextCipher;
import com.valdador.pwfl.administration.configuration.exception.DecryptingException;
import com.valdador.pwfl.administration.configuration.exception.EncryptingException;
import com.valdador.pwfl.administration.email.oauth.connection.OAuth2Connection;
import com.valdador.pwfl.i18n.MessageHelper;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import org.apache.commons.lang3.StringUtils;

@Entity
@Table(name = "pm_email_config")
@SequenceGenerator(name = "pm_email_config_id_seq", sequenceName = "pm_email_config_id_seq")
@Getter
@Setter
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class EmailConfiguration {

    /**
     * Equals the oauth2Connection field name, so it can name that association in queries.
     */
    public static final String JOIN_CONNECTION = "oauth2Connection";

    @Id
    @GeneratedValue(strategy = GenerationType.AUTO, generator = "pm_email_config_id_seq")
    private Long id;

    private String name;

    @Column(length = 512)
    private String email;

    @Column(nullable = false)
    private Boolean defaultConfiguration;

    @Column(length = 512)
    private String mailServer;

    @Column(length = 512)
    private String smtpMailServer;

    @Column(nullable = false)
    private Integer smtpPortNumber = 0;

    private String sourceAddress;

    @Column(nullable = false)
    private Integer timeout = 30000;

    @Column(length = 512)
    private String mailUser;

    @Column(nullable = false)
    private Boolean useSSL;

    @Column(nullable = false)
    private Boolean useStartTLS;

    @Column(length = 512)
    private String smtpUser;

    /**
     * Holds TextCipher output only when written through the encrypting setter or builder method;
     * the plain Lombok setter stores its argument unchanged.
     */
    @Column(length = 512)
    private String userPassword;

    @Column(nullable = false)
    private Boolean debug;

    @Enumerated(EnumType.STRING)
    private EmailAuthenticationMethod emailAuthenticationMethod = EmailAuthenticationMethod.NONE;

    /**
     * Fetched lazily, so the connection row is loaded on first access, which needs an open
     * persistence context.
     */
    @OneToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "oauthconnection")
    private OAuth2Connection oauth2Connection;

    @Column(nullable = false)
    private Boolean bufferedSender = false;

    @Column(nullable = false)
    private Integer maxAttempts = 5;

    @Column(nullable = false)
    private Integer period = 10000;

    @Column(nullable = false)
    private Integer tryAfter = 20000;

    @Column(nullable = false)
    private Boolean sendCopy = false;

    @Column(length = 1024)
    private String sendCopyRecipients;

    /**
     * Sets which recipient field receives the addresses in sendCopyRecipients, COPY unless
     * changed.
     */
    @Enumerated(EnumType.STRING)
    private EmailRecipientType sendCopyRecipientsType = EmailRecipientType.COPY;

    /**
     * Null returns null and "" returns "" without calling the cipher; any exception from
     * TextCipher becomes a DecryptingException with a localized message and the original cause.
     */
    public String getDecryptedUserPassword() {
        if (StringUtils.isNotEmpty(userPassword)) {
            try {
                return TextCipher.decrypt(userPassword);
            } catch (Exception e) {
                throw new DecryptingException(MessageHelper.getMessage("Blad_podczas_deszyfrowania_hasla"), e);
            }
        } else {
            return userPassword;
        }
    }

    /**
     * Mirrors getDecryptedUserPassword: non-empty input is stored as ciphertext, while null or ""
     * is stored as given, so getDecryptedUserPassword returns it unchanged.
     */
    public void setEncryptedUserPassword(String password) {
        if (StringUtils.isNotEmpty(password)) {
            try {
                this.userPassword = TextCipher.encrypt(password);
            } catch (Exception e) {
                throw new EncryptingException(MessageHelper.getMessage("Blad_podczas_szyfrowania_hasla"), e);
            }
        } else {
            this.userPassword = password;
        }
    }

    /**
     * Lombok completes this class with the usual builder fields and methods, including the
     * userPassword field written below.
     */
    public static class EmailConfigurationBuilder {

        /**
         * Use this instead of userPassword(...) when building from a plain password; failures
         * raise EncryptingException before build is reached.
         */
        public EmailConfigurationBuilder encryptedUserPassword(String password) {
            if (StringUtils.isNotEmpty(password)) {
                try {
                    this.userPassword = TextCipher.encrypt(password);
                } catch (Exception e) {
                    throw new EncryptingException(MessageHelper.getMessage("Blad_podczas_szyfrowania_hasla"), e);
                }
            } else {
                this.userPassword = password;
            }
            return this;
        }
    }

}
