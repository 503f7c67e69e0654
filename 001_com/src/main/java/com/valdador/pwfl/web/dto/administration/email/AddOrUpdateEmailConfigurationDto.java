/*
 * Mutable request body holding every field of an email configuration to create or update. Lombok
 * generates getters, setters and a no-argument constructor, so a framework can fill it field by
 * field.
 */
package com.valdador.pwfl.web.dto.administration.email;

import com.valdador.pwfl.administration.email.configuration.EmailAuthenticationMethod;
import com.valdador.pwfl.administration.email.configuration.EmailRecipientType;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
public class AddOrUpdateEmailConfigurationDto {

    private Long id;
    private String name;
    private String email;
    private boolean defaultConfiguration;
    private String mailServer;
    private String smtpMailServer;
    private int smtpPortNumber;
    private String sourceAddress;
    /**
     * Starts at 30000 when a request leaves it out, while the other int and boolean fields start
     * at 0 or false, so an omitted value cannot be told apart from an explicit 0 or false.
     */
    private int timeout = 30000;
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
    private boolean sendCopy;
    private String sendCopyRecipients;
    private EmailRecipientType sendCopyRecipientsType;
}
