/*
 * Supports templated HTML e-mail: it checks that a user has an address, picks a template locale
 * and loads a template by language with a fallback. sendEmail fills placeholders in the template
 * and sends it through MailClient using the default e-mail configuration. Template names are
 * resolved relative to this class's package. sendEmail validates the configuration before it
 * builds the client, so a broken configuration fails before any send. validateEmailConfiguration
 * runs the same check on its own and turns a missing default configuration into
 * EmailConfigurationException.
 */
package com.valdador.pwfl.workflow;

import static org.apache.commons.lang3.StringUtils.defaultIfEmpty;
import static org.apache.commons.lang3.StringUtils.isBlank;

import com.talrarex.email.MailClient;
import com.valdador.pwfl.administration.email.configuration.DefaultConfigurationNotFoundException;
import com.valdador.pwfl.administration.email.configuration.EmailAuthenticationMethod;
import com.valdador.pwfl.administration.email.configuration.EmailConfiguration;
import com.valdador.pwfl.administration.email.configuration.EmailConfigurationService;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserSettingsService;
import com.valdador.pwfl.administration.user.security.exception.EmailConfigurationException;
import com.valdador.pwfl.administration.user.security.exception.MissingEmailAddressException;
import com.valdador.pwfl.administration.user.security.service.EmailSupportService;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.web.support.UserLocaleResolver;

import java.io.InputStream;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Optional;
import java.util.regex.Matcher;

import lombok.SneakyThrows;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class EmailSupportServiceImpl implements EmailSupportService {

    /**
     * Not final, but used like a constant: it is appended after a dot to every template name.
     */
    private static String EMAIL_TEMPLATE_EXTENSION = "html";
    private static final String EN = "en";
    private static final String PL = "pl";

    @Autowired
    private EmailConfigurationService emailConfigurationService;

    @Autowired
    private UserLocaleResolver userLocaleResolver;

    public boolean hasEmailAddress(User user) {
        // The null-safe first check guards trim, and the second rejects addresses made only of
        // spaces; e.g. "  " gives false.
        return StringUtils.isNotEmpty(user.getEmail()) && StringUtils.isNotEmpty(user.getEmail().trim());
    }

    public void assertEmailAddressPresent(User user) {
        if (!hasEmailAddress(user)) {
            throw new MissingEmailAddressException("The user does not have an e-mail address set ");
        }
    }

    /**
     * Tries the language-specific name first: for "welcome" and a Polish locale it looks up
     * "welcome_pl.html", then "welcome.html". If neither exists, Optional.get throws
     * NoSuchElementException. The caller gets an open stream and must close it.
     */
    public InputStream getEmailTemplate(String resourceName, Locale locale) {
        String lang = locale.getLanguage();
        Optional<InputStream> localizedTemplate = getResource(resourceName + "_" + lang + "." + EMAIL_TEMPLATE_EXTENSION);
        if (localizedTemplate.isPresent()) {
            return localizedTemplate.get();
        }
        Optional<InputStream> defaultTemplate = getResource(resourceName + "." + EMAIL_TEMPLATE_EXTENSION);
        return defaultTemplate.get();
    }

    public void validateEmailConfiguration() throws EmailConfigurationException {
        try {
            // Only DefaultConfigurationNotFoundException is translated;
            // EmailConfigurationException from the check propagates unchanged.
            final EmailConfiguration emailConfiguration = emailConfigurationService.getDefaultConfiguration();
            assertEmailConfigurationCorrect(emailConfiguration);
        } catch (DefaultConfigurationNotFoundException e) {
            throw new EmailConfigurationException("Brak konfiguracji domyślnej");
        }
    }

    private Optional<InputStream> getResource(String path) {
        return Optional.ofNullable(this.getClass().getResourceAsStream(path));
    }

    @Override
    public Locale getUserLocale(User user) {
        // The language setting is read through the static ServiceFactory rather than injection. A
        // null or empty setting falls back to "en".
        final UserSettingsService userSettingsService = ServiceFactory.getUserSettingsService();
        final String lang = userSettingsService.getSetting(user.getUserName(),
                UserSettingsService.UserSetting.LANGUAGE);
        // The setting becomes a language-only locale with no country, e.g. "pl" gives
        // Locale("pl").
        return new Locale(defaultIfEmpty(lang, EN));
    }

    @Override
    @SneakyThrows
    public void sendEmail(String emailAddress, String subject, InputStream emailTemplateStream, Map<String, String> params) {
        // This IOUtils overload decodes with the platform default charset, and the template stream
        // is not closed here.
        String content = IOUtils.toString(emailTemplateStream);
        // Each key is a regular expression; each value is quoted, so "$" and "\" in values are
        // taken literally. Replacements run in map iteration order.
        for (Entry<String, String> param : params.entrySet()) {
            content = content.replaceAll(param.getKey(), Matcher.quoteReplacement(param.getValue()));
        }
        // The configuration is fetched and checked on every send; checked exceptions thrown in
        // this method leave unwrapped through SneakyThrows.
        final EmailConfiguration emailConfiguration = emailConfigurationService.getDefaultConfiguration();
        assertEmailConfigurationCorrect(emailConfiguration);

        MailClient mailClient = new MailClient(emailConfiguration);
        // A single attempt, so a failed send is not retried.
        mailClient.setTryCount(1);
        mailClient.sendMessage(emailAddress, subject, content, true);
    }

    /**
     * The server and sender address are always required. PASSWORD also needs a non-blank decrypted
     * password and SMTP user, and OAUTH needs an OAuth2 connection; any other method needs nothing
     * more.
     */
    private void assertEmailConfigurationCorrect(EmailConfiguration emailConfiguration) {
        if (isBlank(emailConfiguration.getSmtpMailServer()) || isBlank(emailConfiguration.getEmail())) {
            throw new EmailConfigurationException("Email configuration is incorrect");
        }
        if (emailConfiguration.getEmailAuthenticationMethod() == EmailAuthenticationMethod.PASSWORD && (
                isBlank(emailConfiguration.getDecryptedUserPassword()) || isBlank(emailConfiguration.getSmtpUser()))) {
            throw new EmailConfigurationException("Email configuration is incorrect. SMTP authentication is required");
        }

        if (emailConfiguration.getEmailAuthenticationMethod() == EmailAuthenticationMethod.OAUTH && emailConfiguration.getOauth2Connection() == null) {
            throw new EmailConfigurationException("Email configuration is incorrect. SMTP authentication is required");
        }
    }

    @Override
    public Locale resolveLocale(String language) {
        // A blank language falls back to the resolver's default locale, which is then narrowed the
        // same way.
        if (StringUtils.isBlank(language)) {
            final Locale defaultLocale = userLocaleResolver.getDefaultLocale();
            return resolveTemplateLocale(defaultLocale.getLanguage());
        }
        return resolveTemplateLocale(language);
    }

    private Locale resolveTemplateLocale(String language) {
        // Only two results are possible: "pl" in any case gives Locale("pl"), and anything else,
        // e.g. "de", gives Locale("en").
        return language.equalsIgnoreCase(PL) ? new Locale(PL) : new Locale(EN);
    }
}
