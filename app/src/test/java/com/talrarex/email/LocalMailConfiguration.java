package com.talrarex.email;

import com.valdador.pwfl.administration.email.configuration.EmailAuthenticationMethod;
import com.valdador.pwfl.administration.email.configuration.EmailConfiguration;

/**
 * The e-mail configuration of the mail tests: pwfl@localhost sending through the SMTP server on
 * this machine, without authentication, SSL or STARTTLS; the test adds its name and port.
 */
public final class LocalMailConfiguration {

    private LocalMailConfiguration() {
    }

    public static EmailConfiguration.EmailConfigurationBuilder builder() {
        return EmailConfiguration.builder().email("pwfl@localhost").defaultConfiguration(false)
                .smtpMailServer("localhost").timeout(5000).mailUser("pwfl")
                .emailAuthenticationMethod(EmailAuthenticationMethod.NONE).useSSL(false).useStartTLS(false).debug(false);
    }
}
