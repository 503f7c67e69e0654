/*
 * Serves the REST endpoints under /email/config that list, fetch, create, update and delete stored
 * email configurations, and that send a test message with unsaved settings. Each endpoint first
 * calls AuthorizationHelper.assertFullAdministrationRights with a callback. For create, update and
 * delete, that callback stores a failure audit. Those three endpoints build an AuditBuilder record
 * and leave its success or failure result in the "audit" request attribute. DTOs become entities
 * through toEntity, and entities come back through the EmailConfigurationDto constructor. Update
 * audits hold "old;new" strings from generateChangeString, while create audits hold plain values.
 */
package com.valdador.pwfl.web.controller.api.administration.email;

import com.google.common.collect.ImmutableMap;
import com.talrarex.email.MailClient;
import com.valdador.pwfl.administration.email.configuration.EmailConfiguration;
import com.valdador.pwfl.administration.email.configuration.EmailConfigurationService;
import com.valdador.pwfl.administration.email.oauth.connection.ConnectionRefreshException;
import com.valdador.pwfl.audit.builder.AuditBuilder;
import com.valdador.pwfl.audit.util.AuditTypes;
import com.valdador.pwfl.translation.TranslationService;
import com.valdador.pwfl.translation.TranslatorScope;
import com.valdador.pwfl.web.dto.administration.email.EmailConfigurationDto;
import com.valdador.pwfl.web.dto.administration.email.TestResultDto;
import com.valdador.pwfl.web.security.AuthorizationHelper;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/email/config")
public class EmailConfigurationController {
    /**
     * Used only by test, to keep the stack trace of a failed send; the caller receives just a
     * translated message.
     */
    private static final Logger log = LoggerFactory.getLogger(EmailConfigurationController.class);

    @Autowired
    private EmailConfigurationService emailConfigurationService;
    @Autowired
    private AuthorizationHelper authorizationHelper;
    @Autowired
    private TranslationService translationService;

    /**
     * The audit params come from the incoming DTO before the rights check runs, so a failure audit
     * stored by the rights callback already carries them. The method returns the request DTO as
     * received, not a DTO rebuilt from the saved entity.
     */
    @ResponseBody
    @RequestMapping(value = "", method = RequestMethod.POST)
    public EmailConfigurationDto createNew(@RequestBody EmailConfigurationDto emailConfigurationDto, HttpServletRequest request) {
        AuditBuilder auditBuilder = AuditBuilder.getInstance().type(AuditTypes.AUDIT_ADD_EMAIL_CONFIGURATION);
        auditBuilder.params(emailConfigAuditParamsBuilder(emailConfigurationDto).build());
        authorizationHelper.assertFullAdministrationRights(() -> request.setAttribute("audit", auditBuilder.buildFailure()));
        // Any exception replaces the audit with a failure record and is rethrown unchanged, so
        // error handling further up still sees the original exception.
        try {
            emailConfigurationService.save(emailConfigurationDto.toEntity());
            request.setAttribute("audit", auditBuilder.buildSuccess());
            return emailConfigurationDto;
        } catch (Exception e) {
            request.setAttribute("audit", auditBuilder.buildFailure());
            throw e;
        }
    }

    @ResponseBody
    @RequestMapping(value = "", method = RequestMethod.GET)
    public List<EmailConfigurationDto> getAll() {
        authorizationHelper.assertFullAdministrationRights(() -> {
        });
        return emailConfigurationService.getAll("oauth2Connection")
                .stream()
                .map(EmailConfigurationDto::new)
                .collect(Collectors.toList());
    }

    @ResponseBody
    @RequestMapping(value = "/{id}", method = RequestMethod.GET)
    public ResponseEntity<EmailConfigurationDto> getById(@PathVariable long id) {
        authorizationHelper.assertFullAdministrationRights(() -> {
        });
        // A missing id gives a null here, which becomes a 404 with no body instead of an
        // exception.
        EmailConfiguration emailConfiguration = emailConfigurationService.get(id, "oauth2Connection");
        if (emailConfiguration == null) {
            return new ResponseEntity<>(HttpStatus.NOT_FOUND);
        }
        return new ResponseEntity<>(new EmailConfigurationDto(emailConfiguration), HttpStatus.OK);
    }

    @ResponseBody
    @RequestMapping(value = "", method = RequestMethod.PATCH)
    public void update(@RequestBody EmailConfigurationDto emailConfigurationDto, HttpServletRequest request) {
        AuditBuilder auditBuilder = AuditBuilder.getInstance().type(AuditTypes.AUDIT_UPDATE_EMAIL_CONFIGURATION);
        authorizationHelper.assertFullAdministrationRights(() -> request.setAttribute("audit", auditBuilder.buildFailure()));
        try {
            // The stored state must be read before update overwrites it, because the audit pairs
            // each old field with its new value.
            EmailConfiguration emailConfiguration = emailConfigurationService.get(emailConfigurationDto.getId(), "oauth2Connection");
            auditBuilder.params(emailConfigChangeAuditParamsBuilder(emailConfiguration, emailConfigurationDto).build());
            emailConfigurationService.update(emailConfigurationDto.toEntity());
        } catch (Exception e) {
            request.setAttribute("audit", auditBuilder.buildFailure());
            throw e;
        }
        // This is reached only when update returns normally; the catch block rethrows on every
        // failure path.
        request.setAttribute("audit", auditBuilder.buildSuccess());
    }

    @ResponseBody
    @RequestMapping(value = "/{id}", method = RequestMethod.DELETE)
    public ResponseEntity<?> delete(@PathVariable Long id, HttpServletRequest request) {
        AuditBuilder auditBuilder = AuditBuilder.getInstance().type(AuditTypes.AUDIT_DELETE_EMAIL_CONFIGURATION);
        authorizationHelper.assertFullAdministrationRights(() -> request.setAttribute("audit", auditBuilder.buildFailure()));
        auditBuilder.params(ImmutableMap.of("EMAIL_CONFIGURATION_ID", id));
        try {
            EmailConfiguration emailConfiguration = emailConfigurationService.get(id);
            if (emailConfiguration == null) {
                request.setAttribute("audit", auditBuilder.buildFailure());
                return new ResponseEntity<>(HttpStatus.NOT_FOUND);
            }
            if (emailConfiguration.getDefaultConfiguration()) {
                request.setAttribute("audit", auditBuilder.buildFailure());
                return new ResponseEntity<>(HttpStatus.BAD_REQUEST);
            }
            emailConfigurationService.delete(emailConfiguration);
            request.setAttribute("audit", auditBuilder.buildSuccess());
            return new ResponseEntity<>(HttpStatus.OK);
        } catch (Exception e) {
            request.setAttribute("audit", auditBuilder.buildFailure());
            throw e;
        }
    }

    @ResponseBody
    @RequestMapping(value = "test", method = RequestMethod.POST)
    public TestResultDto test(@RequestBody EmailConfigurationDto emailConfigurationDto,
                              @RequestParam String sendTo, @RequestParam String subject, @RequestParam String content) {
        authorizationHelper.assertFullAdministrationRights(() -> {
        });
        String errorMessage = null;
        try {
            MailClient mailClient = new MailClient(emailConfigurationDto.toEntity());
            // With no session, nothing is sent and the general error message is returned without
            // logging.
            if (!mailClient.hasSession()) {
                errorMessage = translationService.translate("email_default_error_message", TranslatorScope.SERVER);
            } else {
                mailClient.setTryCount(1);
                mailClient.sendMessage(sendTo, subject, content, false);
            }
        } catch (ConnectionRefreshException connectionRefreshException) {
            errorMessage = translationService.translate("oauth_refresh_error", TranslatorScope.SERVER);
            log.error("Błąd podczas testowania konfiguracji email", connectionRefreshException);
        } catch (Exception e) {
            errorMessage = translationService.translate("email_default_error_message", TranslatorScope.SERVER);
            log.error("Błąd podczas testowania konfiguracji email", e);
        }
        return new TestResultDto(errorMessage);
    }

    /**
     * Every value goes through Objects.toString with an empty default, because an ImmutableMap
     * rejects null values. The builder is returned unbuilt, and build fails if the same key is put
     * twice, so each key may appear only once.
     */
    private ImmutableMap.Builder<String, Object> emailConfigAuditParamsBuilder(EmailConfigurationDto emailConfigurationDto) {
        ImmutableMap.Builder<String, Object> builder = ImmutableMap.<String, Object>builder()
                .put("EMAIL_CONFIGURATION_ID", Objects.toString(emailConfigurationDto.getId(), ""))
                .put("EMAIL_CONFIGURATION_NAME", Objects.toString(emailConfigurationDto.getName(), ""))
                .put("EMAIL_CONFIGURATION_EMAIL", Objects.toString(emailConfigurationDto.getEmail(), ""))
                .put("EMAIL_CONFIGURATION_DEFAULT_CONFIGURATION", Objects.toString(emailConfigurationDto.isDefaultConfiguration(), ""))
                .put("EMAIL_CONFIGURATION_MAIL_SERVER", Objects.toString(emailConfigurationDto.getMailServer(), ""))
                .put("EMAIL_CONFIGURATION_SMTP_MAIL_SERVER", Objects.toString(emailConfigurationDto.getSmtpMailServer(), ""))
                .put("EMAIL_CONFIGURATION_SMTP_PORT_NUMBER", Objects.toString(emailConfigurationDto.getSmtpPortNumber(), ""))
                .put("EMAIL_CONFIGURATION_SOURCE_ADDRESS", Objects.toString(emailConfigurationDto.getSourceAddress(), ""))
                .put("EMAIL_CONFIGURATION_TIMEOUT", Objects.toString(emailConfigurationDto.getTimeout(), ""))
                .put("EMAIL_CONFIGURATION_MAIL_USER", Objects.toString(emailConfigurationDto.getMailUser(), ""))
                .put("EMAIL_CONFIGURATION_USE_SSL", Objects.toString(emailConfigurationDto.isUseSSL(), ""))
                .put("EMAIL_CONFIGURATION_USE_STARTTLS", Objects.toString(emailConfigurationDto.isUseStartTLS(), ""))
                .put("EMAIL_CONFIGURATION_SMTP_USER", Objects.toString(emailConfigurationDto.getSmtpUser(), ""))
                .put("EMAIL_CONFIGURATION_DEBUG", Objects.toString(emailConfigurationDto.isDebug(), ""))
                .put("EMAIL_CONFIGURATION_EMAIL_AUTHENTICATION_METHOD", Objects.toString(emailConfigurationDto.getEmailAuthenticationMethod(), ""));
        // The connection id key is left out entirely when there is no connection, unlike the
        // change builder, which always writes it.
        if (emailConfigurationDto.getOauth2Connection() != null) {
            builder.put("OAUTH2_CONNECTION_ID", Objects.toString(emailConfigurationDto.getOauth2Connection().getId(), ""));
        }
        return builder;
    }

    /**
     * Each value is an "old;new" pair taken from the stored entity and the incoming DTO. For
     * example, a timeout changed from 30 to 60 is recorded as "30;60", and a name that was null
     * and becomes "Main" is recorded as ";Main".
     */
    private ImmutableMap.Builder<String, Object> emailConfigChangeAuditParamsBuilder(EmailConfiguration oldConfiguration, EmailConfigurationDto newConfiguration) {
        ImmutableMap.Builder<String, Object> builder = ImmutableMap.<String, Object>builder()
                .put("EMAIL_CONFIGURATION_ID", generateChangeString(oldConfiguration.getId(), newConfiguration.getId()))
                .put("EMAIL_CONFIGURATION_NAME", generateChangeString(oldConfiguration.getName(), newConfiguration.getName()))
                .put("EMAIL_CONFIGURATION_EMAIL", generateChangeString(oldConfiguration.getEmail(), newConfiguration.getEmail()))
                .put("EMAIL_CONFIGURATION_DEFAULT_CONFIGURATION", generateChangeString(oldConfiguration.getDefaultConfiguration(), newConfiguration.isDefaultConfiguration()))
                .put("EMAIL_CONFIGURATION_MAIL_SERVER", generateChangeString(oldConfiguration.getMailServer(), newConfiguration.getMailServer()))
                .put("EMAIL_CONFIGURATION_SMTP_MAIL_SERVER", generateChangeString(oldConfiguration.getSmtpMailServer(), newConfiguration.getSmtpMailServer()))
                .put("EMAIL_CONFIGURATION_SMTP_PORT_NUMBER", generateChangeString(oldConfiguration.getSmtpPortNumber(), newConfiguration.getSmtpPortNumber()))
                .put("EMAIL_CONFIGURATION_SOURCE_ADDRESS", generateChangeString(oldConfiguration.getSourceAddress(), newConfiguration.getSourceAddress()))
                .put("EMAIL_CONFIGURATION_TIMEOUT", generateChangeString(oldConfiguration.getTimeout(), newConfiguration.getTimeout()))
                .put("EMAIL_CONFIGURATION_MAIL_USER", generateChangeString(oldConfiguration.getMailUser(), newConfiguration.getMailUser()))
                .put("EMAIL_CONFIGURATION_USE_SSL", generateChangeString(oldConfiguration.getUseSSL(), newConfiguration.isUseSSL()))
                .put("EMAIL_CONFIGURATION_USE_STARTTLS", generateChangeString(oldConfiguration.getUseStartTLS(), newConfiguration.isUseStartTLS()))
                .put("EMAIL_CONFIGURATION_SMTP_USER", generateChangeString(oldConfiguration.getSmtpUser(), newConfiguration.getSmtpUser()))
                .put("EMAIL_CONFIGURATION_DEBUG", generateChangeString(oldConfiguration.getDebug(), newConfiguration.isDebug()))
                .put("EMAIL_CONFIGURATION_EMAIL_AUTHENTICATION_METHOD", generateChangeString(oldConfiguration.getEmailAuthenticationMethod(), newConfiguration.getEmailAuthenticationMethod()));
        // Reading the ids null-safely lets a connection being added or removed show as an empty
        // side, for example ";5" when connection 5 is attached.
        Object oldConnectionId = oldConfiguration.getOauth2Connection() != null ? oldConfiguration.getOauth2Connection().getId() : null;
        Object newConnectionId = newConfiguration.getOauth2Connection() != null ? newConfiguration.getOauth2Connection().getId() : null;
        builder.put("OAUTH2_CONNECTION_ID", generateChangeString(oldConnectionId, newConnectionId));
        return builder;
    }

    /**
     * Null on either side becomes an empty string, and the two sides are joined with a semicolon
     * as they are, for example 587 and 465 give "587;465".
     */
    private String generateChangeString(Object oldValue, Object newValue) {
        String oldValueString = Objects.toString(oldValue, "");
        String newValueString = Objects.toString(newValue, "");
        return oldValueString + ";" + newValueString;
    }
}
