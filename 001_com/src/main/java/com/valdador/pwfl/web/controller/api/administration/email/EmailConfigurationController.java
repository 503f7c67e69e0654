/*
 * Serves admin REST endpoints under /email/config to create, list, read, update, delete and
 * test-send mail server configurations, and to check whether a default configuration validates.
 * Request DTOs are turned into entities by the mapper and persisted through the configuration
 * service. When the buffered-sender flag or period calls for it, the email service's timer is
 * started or stopped to match. The create, update and delete endpoints build an audit entry first
 * and store it in the request attribute "audit": the success form after the work, the failure form
 * in a catch block that then rethrows. The exception handlers at the bottom turn rethrown errors
 * into 400, 206 or 500 responses carrying a RestResult.
 */
package com.valdador.pwfl.web.controller.api.administration.email;

import com.google.common.collect.ImmutableMap;
import com.valdador.pwfl.administration.email.EmailMessage;
import com.valdador.pwfl.administration.email.EmailService;
import com.valdador.pwfl.administration.email.configuration.EmailConfiguration;
import com.valdador.pwfl.administration.email.configuration.EmailConfigurationService;
import com.valdador.pwfl.administration.email.oauth.connection.ConnectionRefreshException;
import com.valdador.pwfl.administration.user.security.exception.EmailConfigurationException;
import com.valdador.pwfl.administration.user.security.service.EmailSupportService;
import com.valdador.pwfl.audit.builder.AuditBuilder;
import com.valdador.pwfl.audit.util.AuditTypes;
import com.valdador.pwfl.i18n.MessageHelperBean;
import com.valdador.pwfl.translation.TranslationService;
import com.valdador.pwfl.translation.TranslatorScope;
import com.valdador.pwfl.util.exception.EmptyPropertyException;
import com.valdador.pwfl.util.exception.ServiceException;
import com.valdador.pwfl.web.dto.administration.email.AddOrUpdateEmailConfigurationDto;
import com.valdador.pwfl.web.dto.administration.email.EmailConfigurationDto;
import com.valdador.pwfl.web.dto.administration.email.TestResultDto;
import com.valdador.pwfl.web.security.AuthorizationHelper;
import com.valdador.pwfl.web.support.EmailConfigurationMapper;
import com.valdador.pwfl.web.support.ajax.RestResult;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PatchMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

/**
 * Every endpoint except default/exists starts with assertFullAdministrationRights. The callback
 * handed to it is either empty (read and test endpoints) or stores a failure audit entry, and the
 * helper decides whether it runs.
 */
@Slf4j
@RestController
@RequestMapping(value = "/email/config")
@Api(tags = "email config")
public class EmailConfigurationController {

    /**
     * Store of configurations; every lookup in this class treats a null result as not found, and
     * every lookup passes the same "oauth2Connection" argument.
     */
    @Autowired
    private EmailConfigurationService emailConfigurationService;
    @Autowired
    private AuthorizationHelper authorizationHelper;
    @Autowired
    private TranslationService translationService;
    /**
     * Sends test messages and starts or stops the timer for configurations that use buffered
     * sending.
     */
    @Autowired
    private EmailService emailService;
    /**
     * Builds an EmailConfiguration from the request DTO; create, update and test all go through
     * it, so the test endpoint sends with the submitted, unsaved settings.
     */
    @Autowired
    private EmailConfigurationMapper emailConfigurationMapper;
    /**
     * Resolves the message keys used as ServiceException texts, which handleServiceException
     * returns to the client.
     */
    @Autowired
    private MessageHelperBean messageHelperBean;
    /**
     * Used only by the default/exists check.
     */
    @Autowired
    private EmailSupportService emailSupportService;

    /**
     * Documentation text only; the values actually recorded for auditing are the keys put in
     * emailConfigAuditParamsBuilder.
     */
    @ApiOperation(
            value = "(Admin) Adding email configuration",
            notes = "The executed query saves new email configuration. The query is a JSON object with the following fields: \n"
                    + "- **id** - Id of the configuration\n"
                    + "- **name** - Name of the configuration\n"
                    + "- **email** - Email address displayed as a sender\n"
                    + "- **defaultConfiguration** - Specify whether this is the default configuration\n"
                    + "- **mailServer** - Server name displayed in the email sender's address\n"
                    + "- **smtpMailServer** - Address of the SMTP server responsible for sending messages\n"
                    + "- **smtpPortNumber** - Port number of the SMTP server\n"
                    + "- **sourceAddress** - Alias of the box sending notifications\n"
                    + "- **timeout** - Maximum waiting time for connection to a server (in milliseconds)\n"
                    + "- **mailUser** - User name displayed in the email sender's address\n"
                    + "- **useSSL** - This parameter defines if a safe SSL/TLS connection is to be used\n"
                    + "- **userStartTLS** - This parameter defines if a StartTls is to be used\n"
                    + "- **smtpUser** - Name of the SMTP server user responsible for sending messages\n"
                    + "- **userPassword** - Password of the SMTP server user responsible for sending messages\n"
                    + "- **debug** - Logging details of messages sent. "
                    + "Messages are logged in the \"com.talrarex.email.MailClient\" logger\n"
                    + "- **emailAuthenticationMethod** - Authentication method; PASSWORD/OAUTH\n"
                    + "- **oauth2Connection** - list of indexes to display\n"
                    + "- **bufferSender** - buffered send\n"
                    + "- **if bufferSender = true**\n"
                    + "- **maxAttempts** - Number of message sending attempts in case the first attempt fails\n"
                    + "- **period** - Frequency with which the system checks if there are any messages to send (in milliseconds)\n"
                    + "- **tryAfter** - Minimum time after which message sending is retried (in milliseconds)\n"
                    + "- **sendCopy** - send copies to given addresses\n"
                    + "- **if sendCopy = true**\n"
                    + "- **sendCopyRecipients** - addresses(seperated by semicolon)\n"
                    + "- **sendCopyRecipientsType** - type of copy (TO, COPY, BLIND_COPY)"
    )
    @ApiResponses({
            @ApiResponse(code = 200, message = "OK"),
    })
    @ResponseBody
    @PostMapping
    public EmailConfigurationDto createNew(
            @ApiParam(value = "Email configuration", required = true)
            @RequestBody AddOrUpdateEmailConfigurationDto addOrUpdateEmailConfigurationDto,
            HttpServletRequest request
    ) {
        // Type and params are fixed before the rights check and before any work, so even a
        // rejected or failing create is audited with the submitted values.
        AuditBuilder auditBuilder = AuditBuilder.getInstance()
                .type(AuditTypes.AUDIT_ADD_EMAIL_CONFIGURATION);
        auditBuilder.params(
                emailConfigAuditParamsBuilder(addOrUpdateEmailConfigurationDto).build()
        );

        // The lambda defers building the failure entry; it writes the same "audit" attribute that
        // the success and catch paths overwrite, so the last write decides what is recorded.
        authorizationHelper.assertFullAdministrationRights(() -> request.setAttribute("audit", auditBuilder.buildFailure()));
        // Catching Exception and rethrowing it unchanged compiles without a throws clause because
        // nothing in the block throws checked exceptions. The rethrown error reaches the handlers
        // below after the failure audit is stored.
        try {
            EmailConfiguration emailConfiguration = emailConfigurationMapper.toEntity(addOrUpdateEmailConfigurationDto);

            // Save runs before the timer check, and the timer receives the configuration read back
            // by the id the entity holds after save, not the mapped object itself.
            emailConfigurationService.save(emailConfiguration);
            if (emailConfiguration.getBufferedSender()) {
                emailService.startTimer(emailConfigurationService.get(emailConfiguration.getId()));
            }
            request.setAttribute("audit", auditBuilder.buildSuccess());
            // The response DTO is built from the mapped entity as it stands after save.
            return new EmailConfigurationDto(emailConfiguration);
        } catch (Exception e) {
            request.setAttribute("audit", auditBuilder.buildFailure());
            throw e;
        }
    }

    @ApiOperation(
            value = "(Admin) Downloading a list of email configurations",
            notes = "Retrieves a list of available email configurations"
    )
    @ApiResponses({
            @ApiResponse(code = 200, message = "OK"),
            @ApiResponse(code = 403, message = "Forbidden")
    })
    @ResponseBody
    @GetMapping
    public List<EmailConfigurationDto> getAll() {
        // An empty callback: a rejected caller on read endpoints leaves no audit entry from this
        // class.
        authorizationHelper.assertFullAdministrationRights(() -> {});
        // Each stored configuration becomes one DTO in store order; an empty store yields an empty
        // JSON array.
        return emailConfigurationService.getAll("oauth2Connection")
                .stream()
                .map(EmailConfigurationDto::new)
                .collect(Collectors.toList());
    }

    @GetMapping(value = "default/exists")
    public boolean doesDefaultEmailConfigurationExists() {
        // Answers false only for EmailConfigurationException. Any other exception from validation
        // goes to handleUnknownException and becomes a 500 instead of false.
        try {
            emailSupportService.validateEmailConfiguration();
        } catch (EmailConfigurationException e) {
            return false;
        }
        return true;
    }

    @ApiOperation(
            value = "(Admin) Downloading an email configuration",
            notes = "Retrieves a email configuration with given id"
    )
    @ApiResponses({
            @ApiResponse(code = 200, message = "OK"),
            @ApiResponse(code = 403, message = "Forbidden")
    })
    @ResponseBody
    @GetMapping(value = "/{id}")
    public ResponseEntity<EmailConfigurationDto> getById(
            @ApiParam(value = "Id of the email configuration", required = true)
            @PathVariable long id) {
        authorizationHelper.assertFullAdministrationRights(() -> {});
        EmailConfiguration emailConfiguration = emailConfigurationService.get(id, "oauth2Connection");
        // A missing id yields 404 with an empty body here. update and delete instead throw
        // ServiceException for the same case, which becomes 400.
        if (emailConfiguration == null) {
            return new ResponseEntity<>(HttpStatus.NOT_FOUND);
        }
        return new ResponseEntity<>(new EmailConfigurationDto(emailConfiguration), HttpStatus.OK);
    }

    @ApiOperation(
            value = "(Admin) Editing email configuration",
            notes = "The executed query saves new email configuration. The query is a JSON object with the following fields: \n"
                    + "- **id** - Id of the configuration\n"
                    + "- **name** - Name of the configuration\n"
                    + "- **email** - Email address displayed as a sender\n"
                    + "- **defaultConfiguration** - Specify whether this is the default configuration\n"
                    + "- **mailServer** - Server name displayed in the email sender's address\n"
                    + "- **smtpMailServer** - Address of the SMTP server responsible for sending messages\n"
                    + "- **smtpPortNumber** - Port number of the SMTP server\n"
                    + "- **sourceAddress** - Alias of the box sending notifications\n"
                    + "- **timeout** - Maximum waiting time for connection to a server (in milliseconds)\n"
                    + "- **mailUser** - User name displayed in the email sender's address\n"
                    + "- **useSSL** - This parameter defines if a safe SSL/TLS connection is to be used\n"
                    + "- **userStartTLS** - This parameter defines if a StartTls is to be used\n"
                    + "- **smtpUser** - Name of the SMTP server user responsible for sending messages\n"
                    + "- **userPassword** - Password of the SMTP server user responsible for sending messages\n"
                    + "- **debug** - Logging details of messages sent. "
                    + "Messages are logged in the \"com.talrarex.email.MailClient\" logger\n"
                    + "- **emailAuthenticationMethod** - Authentication method; PASSWORD/OAUTH\n"
                    + "- **oauth2Connection** - list of indexes to display\n"
                    + "- **bufferSender** - buffered send\n"
                    + "- **if bufferSender = true**\n"
                    + "- **maxAttempts** - Number of message sending attempts in case the first attempt fails\n"
                    + "- **period** - Frequency with which the system checks if there are any messages to send (in milliseconds)\n"
                    + "- **tryAfter** - Minimum time after which message sending is retried (in milliseconds)\n"
                    + "- **sendCopy** - send copies to given addresses\n"
                    + "- **if sendCopy = true**\n"
                    + "- **sendCopyRecipients** - addresses(seperated by semicolon)\n"
                    + "- **sendCopyRecipientsType** - type of copy (TO, COPY, BLIND_COPY)"
    )
    @ApiResponses({
            @ApiResponse(code = 200, message = "OK"),
    })
    @ResponseBody
    @PatchMapping
    public ResponseEntity<RestResult> update(
            @ApiParam(value = "Email configuration", required = true)
            @RequestBody AddOrUpdateEmailConfigurationDto addOrUpdateEmailConfigurationDto,
            HttpServletRequest request
    ) {
        // Params can only be added once the stored configuration is loaded. If the lookup fails,
        // the failure entry carries the type without params.
        AuditBuilder auditBuilder = AuditBuilder.getInstance()
                .type(AuditTypes.AUDIT_UPDATE_EMAIL_CONFIGURATION);
        authorizationHelper.assertFullAdministrationRights(() -> request.setAttribute("audit", auditBuilder.buildFailure()));
        try {
            // An unknown id becomes a ServiceException whose translated text
            // handleServiceException returns with status 400.
            EmailConfiguration emailConfiguration = Optional.ofNullable(emailConfigurationService.get(addOrUpdateEmailConfigurationDto.getId(),
                            "oauth2Connection"))
                    .orElseThrow(() -> new ServiceException(messageHelperBean.getMessage(
                            "Nie_znaleziono_konfiguracji_skrzynki_pocztowej_o_podanym_identyfikatorze",
                            addOrUpdateEmailConfigurationDto.getId())));

            // The stored-versus-submitted pairs are set before the default-flag rule below, so a
            // rejected change is still audited in full.
            auditBuilder.params(
                    emailConfigChangeAuditParamsBuilder(emailConfiguration, addOrUpdateEmailConfigurationDto).build()
            );

            // The default configuration may be edited but not unmarked: stored true with submitted
            // false is rejected, while false to true passes this check.
            if (emailConfiguration.getDefaultConfiguration() && !addOrUpdateEmailConfigurationDto.isDefaultConfiguration()) {
                throw new ServiceException(messageHelperBean.getMessage("Nie_mozna_odznaczyc_konfiguracji_jako_domyslnej"));
            }

            // The entity passed to update is rebuilt entirely from the DTO; the loaded instance is
            // kept only for comparison and auditing.
            EmailConfiguration updatedEmailConfiguration = emailConfigurationMapper.toEntity(addOrUpdateEmailConfigurationDto);
            emailConfigurationService.update(updatedEmailConfiguration);
            // The timer is touched only when the buffered flag or the period differs, and
            // Objects.equals treats two null periods as equal. Example: buffered stays true and
            // period goes 60000 to 30000, so startTimer runs with the new settings. If buffered
            // goes true to false, stopTimer runs. If only maxAttempts changes, no timer call is
            // made.
            if ((emailConfiguration.getBufferedSender() != updatedEmailConfiguration.getBufferedSender()) ||
                    !Objects.equals(emailConfiguration.getPeriod(), updatedEmailConfiguration.getPeriod())) {
                if (updatedEmailConfiguration.getBufferedSender()) {
                    emailService.startTimer(updatedEmailConfiguration);
                } else {
                    emailService.stopTimer(updatedEmailConfiguration);
                }
            }
        } catch (Exception e) {
            request.setAttribute("audit", auditBuilder.buildFailure());
            throw e;
        }
        // Success is recorded only after everything in the try block, timer changes included, has
        // completed.
        request.setAttribute("audit", auditBuilder.buildSuccess());
        return new ResponseEntity<>(new RestResult(true), HttpStatus.OK);
    }

    @ApiOperation(
            value = "(Admin) Deleting email configuration",
            notes = "Deletes an email configuration with given id"
    )
    @ApiResponses({
            @ApiResponse(code = 200, message = "OK"),
            @ApiResponse(code = 403, message = "Forbidden")
    })
    @ResponseBody
    @DeleteMapping(value = "/{id}")
    public ResponseEntity<RestResult> deleteEmailConfiguration(
            @ApiParam(value = "Id of the email configuration", required = true)
            @PathVariable Long id,
            HttpServletRequest request
    ) {
        AuditBuilder auditBuilder = AuditBuilder.getInstance()
                .type(AuditTypes.AUDIT_DELETE_EMAIL_CONFIGURATION);
        authorizationHelper.assertFullAdministrationRights(() -> request.setAttribute("audit", auditBuilder.buildFailure()));
        // Only the id is audited, and it is set after the rights check. An unknown id or a default
        // configuration still ends as a failure entry carrying this id.
        auditBuilder.params(
                ImmutableMap.of("EMAIL_CONFIGURATION_ID", id)
        );
        try {
            EmailConfiguration emailConfiguration = Optional.ofNullable(emailConfigurationService.get(id, "oauth2Connection"))
                    .orElseThrow(() -> new ServiceException(messageHelperBean.getMessage(
                            "Nie_znaleziono_konfiguracji_skrzynki_pocztowej_o_podanym_identyfikatorze",
                            id)));
            // The default configuration can never be deleted here; the ServiceException becomes a
            // 400 with the translated message.
            if (emailConfiguration.getDefaultConfiguration()) {
                throw new ServiceException(messageHelperBean.getMessage("Nie_mozna_usunac_domyslnej_konfiguracji"));
            }
            // stopTimer runs before the delete whatever the buffered flag is, so configurations
            // without a running timer pass through it too.
            emailService.stopTimer(emailConfiguration);
            emailConfigurationService.delete(emailConfiguration);
            request.setAttribute("audit", auditBuilder.buildSuccess());
            return new ResponseEntity<>(new RestResult(true), HttpStatus.OK);
        } catch (Exception e) {
            request.setAttribute("audit", auditBuilder.buildFailure());
            throw e;
        }
    }

    @ApiOperation(
            value = "(Admin) Testing an email configuration",
            notes = "Test an email configuration"
    )
    @ApiResponses({
            @ApiResponse(code = 200, message = "OK"),
            @ApiResponse(code = 403, message = "Forbidden")
    })
    @ResponseBody
    @PostMapping(value = "test")
    public TestResultDto test(
            @ApiParam(value = "Email configuration", required = true)
            @RequestBody AddOrUpdateEmailConfigurationDto addOrUpdateEmailConfigurationDto,
            @ApiParam(value = "Send to (enter email address)", required = true)
            @RequestParam String sendTo,
            @ApiParam(value = "Subject of the email message", required = true)
            @RequestParam String subject,
            @ApiParam(value = "Content of the email message", required = true)
            @RequestParam String content) {
        authorizationHelper.assertFullAdministrationRights(() -> {});
        // Stays null when sending succeeds; TestResultDto carries it as the outcome, with null
        // meaning the send went through.
        String errorMessage = null;
        try {
            // A plain-text message marked as a test, sent with the mapped but unsaved
            // configuration; nothing is persisted or audited.
            EmailMessage emailMessage = EmailMessage.builder()
                    .recipient(sendTo)
                    .subject(subject)
                    .content(content)
                    .isHtml(false)
                    .test(true)
                    .build();
            emailService.send(emailMessage, emailConfigurationMapper.toEntity(addOrUpdateEmailConfigurationDto));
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
     * Spring picks the handler whose declared exception type is closest to the thrown one. A
     * ServiceException therefore lands here, not in handleUnknownException, and is answered with
     * 400, success false and its message, logged at info level.
     */
    @ResponseStatus(HttpStatus.BAD_REQUEST)
    @ExceptionHandler(ServiceException.class)
    @ResponseBody
    public RestResult handleServiceException(ServiceException e) {
        log.info(e.getMessage());
        return new RestResult(false, e.getMessage());
    }

    /**
     * EmptyPropertyException is answered with 206 Partial Content, success false and the exception
     * message.
     */
    @ResponseStatus(HttpStatus.PARTIAL_CONTENT)
    @ExceptionHandler(EmptyPropertyException.class)
    @ResponseBody
    public RestResult handleEmptyPropertyException(EmptyPropertyException e) {
        log.info(e.getMessage());
        return new RestResult(false, e.getMessage());
    }

    /**
     * Catches everything the two handlers above do not, including exceptions rethrown by the
     * endpoints. It logs with the stack trace and answers 500 with the raw message.
     */
    @ResponseStatus(HttpStatus.INTERNAL_SERVER_ERROR)
    @ExceptionHandler(Exception.class)
    @ResponseBody
    public RestResult handleUnknownException(Exception e) {
        log.error(e.getMessage(), e);
        return new RestResult(false, e.getMessage());
    }

    /**
     * Flat snapshot of submitted values for the create audit. Nulls become empty strings and
     * booleans become "true" or "false"; the password field is not among the keys.
     * ImmutableMap.Builder.build throws on a repeated key, so each key may be put only once.
     */
    private ImmutableMap.Builder<String, Object> emailConfigAuditParamsBuilder(AddOrUpdateEmailConfigurationDto addOrUpdateEmailConfigurationDto) {
        ImmutableMap.Builder<String, Object> builder = ImmutableMap.<String, Object>builder()
                .put("EMAIL_CONFIGURATION_NAME", Objects.toString(addOrUpdateEmailConfigurationDto.getName(), ""))
                .put("EMAIL_CONFIGURATION_EMAIL", Objects.toString(addOrUpdateEmailConfigurationDto.getEmail(), ""))
                .put("EMAIL_CONFIGURATION_DEFAULT_CONFIGURATION", Objects.toString(addOrUpdateEmailConfigurationDto.isDefaultConfiguration(), ""))
                .put("EMAIL_CONFIGURATION_MAIL_SERVER", Objects.toString(addOrUpdateEmailConfigurationDto.getMailServer(), ""))
                .put("EMAIL_CONFIGURATION_SMTP_MAIL_SERVER", Objects.toString(addOrUpdateEmailConfigurationDto.getSmtpMailServer(), ""))
                .put("EMAIL_CONFIGURATION_SMTP_PORT_NUMBER", Objects.toString(addOrUpdateEmailConfigurationDto.getSmtpPortNumber(), ""))
                .put("EMAIL_CONFIGURATION_SOURCE_ADDRESS", Objects.toString(addOrUpdateEmailConfigurationDto.getSourceAddress(), ""))
                .put("EMAIL_CONFIGURATION_TIMEOUT", Objects.toString(addOrUpdateEmailConfigurationDto.getTimeout(), ""))
                .put("EMAIL_CONFIGURATION_MAIL_USER", Objects.toString(addOrUpdateEmailConfigurationDto.getMailUser(), ""))
                .put("EMAIL_CONFIGURATION_USE_SSL", Objects.toString(addOrUpdateEmailConfigurationDto.isUseSSL(), ""))
                .put("EMAIL_CONFIGURATION_USE_STARTTLS", Objects.toString(addOrUpdateEmailConfigurationDto.isUseStartTLS(), ""))
                .put("EMAIL_CONFIGURATION_SMTP_USER", Objects.toString(addOrUpdateEmailConfigurationDto.getSmtpUser(), ""))
                .put("EMAIL_CONFIGURATION_DEBUG", Objects.toString(addOrUpdateEmailConfigurationDto.isDebug(), ""))
                .put("EMAIL_CONFIGURATION_EMAIL_AUTHENTICATION_METHOD", Objects.toString(addOrUpdateEmailConfigurationDto.getEmailAuthenticationMethod(), ""))
                .put("EMAIL_CONFIGURATION_BUFFERED_SENDER", Objects.toString(addOrUpdateEmailConfigurationDto.isBufferSender(), ""))
                .put("EMAIL_CONFIGURATION_MAX_ATTEMPTS", Objects.toString(addOrUpdateEmailConfigurationDto.getMaxAttempts(), ""))
                .put("EMAIL_CONFIGURATION_PERIOD", Objects.toString(addOrUpdateEmailConfigurationDto.getPeriod(), ""))
                .put("EMAIL_CONFIGURATION_TRY_AFTER", Objects.toString(addOrUpdateEmailConfigurationDto.getTryAfter(), ""))
                .put("EMAIL_CONFIGURATION_SEND_COPY", Objects.toString(addOrUpdateEmailConfigurationDto.isSendCopy(), ""))
                .put("EMAIL_CONFIGURATION_SEND_COPY_RECIPIENTS", Objects.toString(addOrUpdateEmailConfigurationDto.getSendCopyRecipients(), ""))
                .put("EMAIL_CONFIGURATION_SEND_COPY_RECIPIENTS_TYPE", Objects.toString(addOrUpdateEmailConfigurationDto.getSendCopyRecipientsType(), ""));

        // The connection key is added only when one was submitted, so its absence in the audit
        // means no connection rather than an empty value.
        if (addOrUpdateEmailConfigurationDto.getOauth2Connection() != null) {
            builder.put("OAUTH2_CONNECTION_ID", Objects.toString(addOrUpdateEmailConfigurationDto.getOauth2Connection(), ""));
        }

        return builder;
    }

    /**
     * Uses the same keys as the create audit plus EMAIL_CONFIGURATION_ID, but each value pairs the
     * stored and submitted values through generateChangeString. For example, port 25 changed to
     * 587 gives "25;587", and SSL true left unchanged gives "true;true".
     */
    private ImmutableMap.Builder<String, Object> emailConfigChangeAuditParamsBuilder(
            EmailConfiguration oldConfiguration, AddOrUpdateEmailConfigurationDto addOrUpdateEmailConfigurationDto) {
        ImmutableMap.Builder<String, Object> builder = ImmutableMap.<String, Object>builder()
                .put("EMAIL_CONFIGURATION_ID", Objects.toString(oldConfiguration.getId(), ""))
                .put("EMAIL_CONFIGURATION_NAME", generateChangeString(oldConfiguration.getName(), addOrUpdateEmailConfigurationDto.getName()))
                .put("EMAIL_CONFIGURATION_EMAIL", generateChangeString(oldConfiguration.getEmail(), addOrUpdateEmailConfigurationDto.getEmail()))
                .put("EMAIL_CONFIGURATION_DEFAULT_CONFIGURATION",
                        generateChangeString(oldConfiguration.getDefaultConfiguration(), addOrUpdateEmailConfigurationDto.isDefaultConfiguration()))
                .put("EMAIL_CONFIGURATION_MAIL_SERVER",
                        generateChangeString(oldConfiguration.getMailServer(), addOrUpdateEmailConfigurationDto.getMailServer()))
                .put("EMAIL_CONFIGURATION_SMTP_MAIL_SERVER",
                        generateChangeString(oldConfiguration.getSmtpMailServer(), addOrUpdateEmailConfigurationDto.getSmtpMailServer()))
                .put("EMAIL_CONFIGURATION_SMTP_PORT_NUMBER",
                        generateChangeString(oldConfiguration.getSmtpPortNumber(), addOrUpdateEmailConfigurationDto.getSmtpPortNumber()))
                .put("EMAIL_CONFIGURATION_SOURCE_ADDRESS",
                        generateChangeString(oldConfiguration.getSourceAddress(), addOrUpdateEmailConfigurationDto.getSourceAddress()))
                .put("EMAIL_CONFIGURATION_TIMEOUT",
                        generateChangeString(oldConfiguration.getTimeout(), addOrUpdateEmailConfigurationDto.getTimeout()))
                .put("EMAIL_CONFIGURATION_MAIL_USER",
                        generateChangeString(oldConfiguration.getMailUser(), addOrUpdateEmailConfigurationDto.getMailUser()))
                .put("EMAIL_CONFIGURATION_USE_SSL",
                        generateChangeString(oldConfiguration.getUseSSL(), addOrUpdateEmailConfigurationDto.isUseSSL()))
                .put("EMAIL_CONFIGURATION_USE_STARTTLS",
                        generateChangeString(oldConfiguration.getUseStartTLS(), addOrUpdateEmailConfigurationDto.isUseStartTLS()))
                .put("EMAIL_CONFIGURATION_SMTP_USER",
                        generateChangeString(oldConfiguration.getSmtpUser(), addOrUpdateEmailConfigurationDto.getSmtpUser()))
                .put("EMAIL_CONFIGURATION_DEBUG",
                        generateChangeString(oldConfiguration.getDebug(), addOrUpdateEmailConfigurationDto.isDebug()))
                .put("EMAIL_CONFIGURATION_EMAIL_AUTHENTICATION_METHOD",
                        generateChangeString(oldConfiguration.getEmailAuthenticationMethod(), addOrUpdateEmailConfigurationDto.getEmailAuthenticationMethod()))
                .put("EMAIL_CONFIGURATION_BUFFERED_SENDER",
                        generateChangeString(oldConfiguration.getBufferedSender(), addOrUpdateEmailConfigurationDto.isBufferSender()))
                .put("EMAIL_CONFIGURATION_MAX_ATTEMPTS",
                        generateChangeString(oldConfiguration.getMaxAttempts(), addOrUpdateEmailConfigurationDto.getMaxAttempts()))
                .put("EMAIL_CONFIGURATION_PERIOD",
                        generateChangeString(oldConfiguration.getPeriod(), addOrUpdateEmailConfigurationDto.getPeriod()))
                .put("EMAIL_CONFIGURATION_TRY_AFTER",
                        generateChangeString(oldConfiguration.getTryAfter(), addOrUpdateEmailConfigurationDto.getTryAfter()))
                .put("EMAIL_CONFIGURATION_SEND_COPY",
                        generateChangeString(oldConfiguration.getSendCopy(), addOrUpdateEmailConfigurationDto.isSendCopy()))
                .put("EMAIL_CONFIGURATION_SEND_COPY_RECIPIENTS",
                        generateChangeString(oldConfiguration.getSendCopyRecipients(), addOrUpdateEmailConfigurationDto.getSendCopyRecipients()))
                .put("EMAIL_CONFIGURATION_SEND_COPY_RECIPIENTS_TYPE",
                        generateChangeString(oldConfiguration.getSendCopyRecipientsType(), addOrUpdateEmailConfigurationDto.getSendCopyRecipientsType()));
        // The stored side holds a connection object, so its id is taken; the DTO value is used as
        // it is. Unlike the create audit, this key is always put, giving ";" when neither side has
        // a connection.
        Object oldConnectionId = oldConfiguration.getOauth2Connection() != null ? oldConfiguration.getOauth2Connection().getId() : null;
        Object newConnectionId = addOrUpdateEmailConfigurationDto.getOauth2Connection() != null ?
                addOrUpdateEmailConfigurationDto.getOauth2Connection() : null;
        builder.put("OAUTH2_CONNECTION_ID",
                generateChangeString(oldConnectionId, newConnectionId));

        return builder;
    }

    // Old and new value joined with ';', nulls as empty strings
    private String generateChangeString(Object oldValue, Object newValue) {
        // Example: old 5000 and new null give "5000;", and old null with new null gives ";".
        String oldValueString = Objects.toString(oldValue, "");
        String newValueString = Objects.toString(newValue, "");

        return oldValueString + ";" + newValueString;
    }
}
