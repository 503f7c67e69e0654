/*
 * Static helpers that look up the mail session and sender address from Spring beans in the running
 * context. get falls back to a bare session on any failure. from and fromPersonal read the default
 * EmailConfiguration and let a missing default raise DefaultConfigurationNotFoundException.
 */
package com.talrarex.email;

import com.valdador.pwfl.administration.email.EmailService;
import com.valdador.pwfl.administration.email.configuration.DefaultConfigurationNotFoundException;
import com.valdador.pwfl.administration.email.configuration.EmailConfiguration;
import com.valdador.pwfl.administration.email.configuration.EmailConfigurationService;
import com.valdador.pwfl.util.SpringContext;

import javax.mail.Session;

import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StringUtils;

@Deprecated(since = "4.2", forRemoval = true)
public class DefaultMailSession {

    private static final Logger logger = LoggerFactory.getLogger(DefaultMailSession.class);
    
    public static Session get() {
        // Any exception, including a missing EmailService bean, is logged and replaced by a
        // session built from empty Properties, so callers get a Session rather than an exception.
        try {
            EmailService emailService = SpringContext.getBean(EmailService.class);
            return emailService.getSession();
        } catch (Exception e) {
            logger.error("Wystąpił błąd podczas tworzenia sesji", e);
            Properties properties = new Properties();
            return Session.getInstance(properties);
        }
    }

    public static String from() throws DefaultConfigurationNotFoundException {
        EmailConfigurationService emailConfigurationService = SpringContext.getBean(EmailConfigurationService.class);
        EmailConfiguration emailConfiguration = emailConfigurationService.getDefaultConfiguration();

        String email = emailConfiguration.getEmail();

        // Falls back to user@server, so user "mail" and server "host" give "mail@host". If either
        // part is blank, the configured value is returned unchanged, possibly null or blank.
        if (!StringUtils.hasText(email)) {
            final var fromUser = emailConfiguration.getMailUser();
            final var fromMailServer = emailConfiguration.getMailServer();
            if (StringUtils.hasText(fromUser) && StringUtils.hasText(fromMailServer)) {
                email = fromUser + "@" + fromMailServer;
            }
        }
        return email;
    }

    /**
     * Returns the configured source address as stored, with no fallback and no check for blank
     * text.
     */
    public static String fromPersonal() throws DefaultConfigurationNotFoundException {
        EmailConfigurationService emailConfigurationService = SpringContext.getBean(EmailConfigurationService.class);
        return emailConfigurationService.getDefaultConfiguration().getSourceAddress();
    }

}
