/*
 * Checks the e-mail configuration, makes a random code, caches it under the user name, then mails
 * it to the user's address.
 */
package com.valdador.pwfl.administration.user.security.mfa.email;

import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.security.service.EmailSupportService;
import com.valdador.pwfl.i18n.MessageHelper;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Sends a user a new six-digit authentication code, which MFAEmailCodeCache keeps for the check.
 */
@Service
public class MFAEmailService {

    /**
     * The words codeMessage and authenticationCode are the keys of the map passed to sendEmail
     * with this template.
     */
    private static final String TEMPLATE = "<p>codeMessage</p><p><b>authenticationCode</b></p>";
    private static final SecureRandom RANDOM = new SecureRandom();

    @Autowired
    private MFAEmailCodeCache mfaEmailCodeCache;
    @Autowired
    private EmailSupportService emailSupportService;

    public void sendEmailWithAuthenticationCode(User user) throws Exception {
        // Runs first, so if the configuration check throws, no new code is cached.
        emailSupportService.validateEmailConfiguration();
        // nextInt gives 0 to 999999 and %06d pads with zeros, e.g. 4207 becomes "004207".
        String code = String.format("%06d", RANDOM.nextInt(1_000_000));
        // Replaces any earlier code of the user and restarts its five-minute lifetime.
        mfaEmailCodeCache.putCodeForUser(user.getUserName(), code);
        emailSupportService.sendEmail(user.getEmail(), MessageHelper.getMessage("MFA_Email_subject"),
                new ByteArrayInputStream(TEMPLATE.getBytes(StandardCharsets.UTF_8)),
                Map.of("codeMessage", MessageHelper.getMessage("MFA_Email_message"), "authenticationCode", code));
    }
}
