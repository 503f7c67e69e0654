/*
 * Read-side view of a stored email configuration, built from the entity in one constructor call.
 * Connection settings, retry settings and copy-recipient settings are copied one to one. The
 * linked OAuth2 connection is reduced to its id.
 */
package com.valdador.pwfl.web.dto.administration.email;

import com.valdador.pwfl.administration.email.configuration.EmailAuthenticationMethod;
import com.valdador.pwfl.administration.email.configuration.EmailConfiguration;
import com.valdador.pwfl.administration.email.configuration.EmailRecipientType;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
public class EmailConfigurationDto {

    private Long id;
    private String name;
    private String email;
    private boolean defaultConfiguration;
    private String mailServer;
    private String smtpMailServer;
    private int smtpPortNumber;
    private String sourceAddress;
    private int timeout;
    private String mailUser;
    private boolean useSSL;
    private boolean useStartTLS;
    private String smtpUser;
    private String userPassword;
    private boolean debug;
    private EmailAuthenticationMethod emailAuthenticationMethod;
    private Long oauth2Connection;
    private boolean bufferSender;
    private int maxAttempts;
    private int period;
    private int tryAfter;
    /**
     * Declared as the wrapper Boolean, unlike the other flags, so it can stay null when the source
     * value is null instead of defaulting to false.
     */
    private Boolean sendCopy;
    private String sendCopyRecipients;
    private EmailRecipientType sendCopyRecipientsType;

    /**
     * Reads each value once from the entity at construction; later changes to the entity are not
     * reflected in this object.
     */
    public EmailConfigurationDto(EmailConfiguration emailConfiguration) {
        this.id = emailConfiguration.getId();
        this.name = emailConfiguration.getName();
        this.email = emailConfiguration.getEmail();
        this.defaultConfiguration = emailConfiguration.getDefaultConfiguration();
        this.mailServer = emailConfiguration.getMailServer();
        this.smtpMailServer = emailConfiguration.getSmtpMailServer();
        this.smtpPortNumber = emailConfiguration.getSmtpPortNumber();
        this.sourceAddress = emailConfiguration.getSourceAddress();
        this.timeout = emailConfiguration.getTimeout();
        this.mailUser = emailConfiguration.getMailUser();
        this.useSSL = emailConfiguration.getUseSSL();
        this.useStartTLS = emailConfiguration.getUseStartTLS();
        this.smtpUser = emailConfiguration.getSmtpUser();
        // Takes the password from getDecryptedUserPassword rather than from a raw stored-value
        // getter, so the DTO carries whatever that method returns.
        this.userPassword = emailConfiguration.getDecryptedUserPassword();
        this.debug = emailConfiguration.getDebug();
        this.emailAuthenticationMethod = emailConfiguration.getEmailAuthenticationMethod();
        // The entity getter is getBufferedSender, while the field here is bufferSender, so a
        // rename on either side has to be matched here by hand.
        this.bufferSender = emailConfiguration.getBufferedSender();
        this.maxAttempts = emailConfiguration.getMaxAttempts();
        this.period = emailConfiguration.getPeriod();
        this.tryAfter = emailConfiguration.getTryAfter();
        this.sendCopy = emailConfiguration.getSendCopy();
        this.sendCopyRecipients = emailConfiguration.getSendCopyRecipients();
        this.sendCopyRecipientsType = emailConfiguration.getSendCopyRecipientsType();
        // A configuration with no OAuth2 connection yields a null id instead of failing on getId,
        // and a linked connection is flattened to its id alone.
        this.oauth2Connection = emailConfiguration.getOauth2Connection() != null ?
                emailConfiguration.getOauth2Connection().getId() : null;
    }
}
