/*
 * Sends mail through JavaMail using either a given email configuration or the default one, either
 * straight away or through a per-configuration buffer that a fixed-rate timer drains. Each public
 * send overload wraps the MimeMessage, configuration, process info, test flag and attachments in a
 * MimeMessageWrapper and passes it to the private send. That method adds the configured copy
 * recipients and then either calls Transport.send or queues the message. Queued messages sit in
 * the `messages` map keyed by configuration id, and each timer tick sends the due ones as one
 * batch and queues failures again until their attempt limit is reached. Each send result is
 * written as an audit entry, and temporary attachment files are deleted after a successful send or
 * when a buffered message is dropped.
 */
package com.valdador.pwfl;

import com.google.common.collect.ImmutableMap;
import com.talrarex.database.notifications.Notification;
import com.talrarex.email.override.JavaMailSenderImpl;
import com.talrarex.util.notifications.NotificationManager;
import com.talrarex.util.notifications.NotificationReceiver;
import com.talrarex.util.notifications.NotificationReceiverType;
import com.valdador.plugin.framework.service.Provides;
import com.valdador.pwfl.administration.email.EmailAttachment;
import com.valdador.pwfl.administration.email.EmailInfo;
import com.valdador.pwfl.administration.email.EmailMessage;
import com.valdador.pwfl.administration.email.EmailService;
import com.valdador.pwfl.administration.email.configuration.EmailAuthenticationMethod;
import com.valdador.pwfl.administration.email.configuration.EmailConfiguration;
import com.valdador.pwfl.administration.email.configuration.EmailConfigurationService;
import com.valdador.pwfl.administration.email.configuration.EmailRecipientType;
import com.valdador.pwfl.administration.email.oauth.OAuth2Service;
import com.valdador.pwfl.administration.email.oauth.connection.OAuth2Connection;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserFinder;
import com.valdador.pwfl.administration.user.UserSettingsService;
import com.valdador.pwfl.administration.user.security.exception.EmailConfigurationException;
import com.valdador.pwfl.audit.AuditWrapper;
import com.valdador.pwfl.audit.builder.AuditBuilder;
import com.valdador.pwfl.audit.util.AuditTypes;
import com.valdador.pwfl.i18n.MessageHelperBean;
import com.valdador.pwfl.util.logging.LoggerOutputStream;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.mail.Address;
import javax.mail.Authenticator;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.Message.RecipientType;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.PasswordAuthentication;
import javax.mail.SendFailedException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mail.MailException;
import org.springframework.mail.MailSendException;
import org.springframework.stereotype.Service;

/**
 * The Spring service registered as the EmailService provider. Two monitors guard its shared state:
 * `this` guards `timers` and the buffering check, and the `messages` map is locked on itself.
 */
@Service
@Provides(EmailService.class)
@Slf4j
public class EmailServiceImpl implements EmailService {

    @Autowired
    private OAuth2Service oAuth2Service;
    @Autowired
    private EmailConfigurationService emailConfigurationService;
    @Autowired
    private MessageHelperBean messageHelper;
    @Autowired
    private UserFinder userFinder;
    @Autowired
    private UserSettingsService userSettingsService;
    /**
     * Holds one running Timer per configuration id. Buffering is active for a configuration only
     * while an entry exists here, because canEmailConfigurationSendBuffered tests this map. Every
     * read and write happens under the `this` monitor.
     */
    private final Map<Long, Timer> timers = new HashMap<>();
    /**
     * Holds queued messages per configuration id. Every access synchronizes on this map, so
     * queueing never waits on the `this` monitor used for timers.
     */
    private final Map<Long, List<BufferedEmailMessage>> messages = new HashMap<>();

    /**
     * Replaces any timer for the configuration; stopTimer flushes the old buffer first. The new
     * task runs with zero initial delay and then every getPeriod() milliseconds, and Timer rejects
     * a period of zero or less with IllegalArgumentException. The task captures the configuration
     * only for its id, because sendMessagesFromBuffer reloads the current settings on each tick.
     */
    public synchronized void startTimer(EmailConfiguration emailConfiguration) {
        this.stopTimer(emailConfiguration);
        Timer timer = new Timer("Email timer - " + emailConfiguration.getId());
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // A java.util.Timer thread dies when its task throws, which would halt every later
                // tick. Catching Error and Exception here keeps the schedule running after one
                // failed tick.
                try {
                    EmailServiceImpl.this.sendMessagesFromBuffer(emailConfiguration.getId());
                } catch (Error | Exception e) {
                    EmailServiceImpl.log.error("Bład podczas próby wysłania wiadomości z bufora dla konfiguracji o id: " + emailConfiguration.getId(), e);
                }
            }
        }, 0, emailConfiguration.getPeriod());
        timers.put(emailConfiguration.getId(), timer);
    }

    /**
     * Cancels the timer and removes it before the final flush, so
     * canEmailConfigurationSendBuffered already returns false and new sends go out directly. The
     * flush only takes messages that are due at this moment. It runs while holding `this`, so
     * concurrent send calls wait on the buffering check until it finishes.
     */
    public synchronized void stopTimer(EmailConfiguration emailConfiguration) {
        Timer oldTimer = timers.get(emailConfiguration.getId());
        if (oldTimer != null) {
            oldTimer.cancel();
            timers.remove(emailConfiguration.getId());
            sendMessagesFromBuffer(emailConfiguration.getId());
        }
    }

    /**
     * Unlike stopTimer, this cancels without flushing, so queued messages stay in `messages`.
     */
    public synchronized void stopAllTimers() {
        timers.values().forEach(Timer::cancel);
        timers.clear();
    }

    /**
     * Overloads without a configuration resolve the default one from emailConfigurationService.
     * Overloads without the extra arguments pass a null EmailInfo and test=false.
     */
    public void send(MimeMessage mimeMessage) throws MessagingException {
        EmailConfiguration emailConfiguration = emailConfigurationService.getDefaultConfiguration();
        send(mimeMessage, emailConfiguration);
    }

    public void send(MimeMessage mimeMessage, EmailInfo emailInfo) throws MessagingException {
        EmailConfiguration emailConfiguration = emailConfigurationService.getDefaultConfiguration();
        send(mimeMessage, emailConfiguration, emailInfo);
    }

    public void send(MimeMessage mimeMessage, EmailConfiguration emailConfiguration) throws MessagingException {
        send(mimeMessage, emailConfiguration, null);
    }

    public void send(MimeMessage mimeMessage, EmailConfiguration emailConfiguration, EmailInfo emailInfo) throws MessagingException {
        send(mimeMessage, emailConfiguration, emailInfo, false);
    }

    /**
     * A raw MimeMessage carries no attachment list, so clearTempAttachments never deletes anything
     * for messages sent through this path.
     */
    public void send(MimeMessage mimeMessage, EmailConfiguration emailConfiguration, EmailInfo emailInfo, boolean test) throws MessagingException {
        MimeMessageWrapper mimeMessageWrapper = MimeMessageWrapper.builder()
                .message(mimeMessage)
                .emailConfiguration(emailConfiguration)
                .emailInfo(emailInfo)
                .test(test)
                .build();
        send(mimeMessageWrapper);
    }

    public void send(EmailMessage emailMessage) throws MessagingException {
        EmailConfiguration emailConfiguration = emailConfigurationService.getDefaultConfiguration();
        send(emailMessage, emailConfiguration);
    }

    /**
     * Builds the MIME message first. Build errors come out as RuntimeException, not
     * MessagingException, so they skip the audit and notification handling in the private send.
     * Attachments are kept on the wrapper so their temp files can be deleted once the message is
     * finally sent.
     */
    @Override
    public void send(EmailMessage emailMessage, EmailConfiguration emailConfiguration) throws MessagingException {
        MimeMessage mimeMessage = createMimeMessage(emailMessage, emailConfiguration);
        MimeMessageWrapper mimeMessageWrapper = MimeMessageWrapper.builder()
                .message(mimeMessage)
                .emailConfiguration(emailConfiguration)
                .emailInfo(emailMessage.getEmailInfo())
                .test(emailMessage.isTest())
                .attachments(emailMessage.getAttachments())
                .build();
        send(mimeMessageWrapper);
    }

    /**
     * Test messages, and configurations without an active timer, go out at once through
     * Transport.send. Everything else is queued with the configuration's maxAttempts and tryAfter.
     * Only the direct sends can fail inside this method; failures of buffered messages are handled
     * later in sendMessagesFromBuffer.
     */
    private void send(MimeMessageWrapper mimeMessageWrapper) throws MessagingException {
        // Copies are added before routing, so direct and buffered sends both include them and the
        // audit lists them.
        addCopyRecipients(mimeMessageWrapper);
        try {
            if (mimeMessageWrapper.isTest() || !canEmailConfigurationSendBuffered(mimeMessageWrapper.getEmailConfiguration())) {
                log.debug("Wysyłanie wiadomości: " + mimeMessageWrapper);
                Transport.send(mimeMessageWrapper.getMessage());
                createAudit(mimeMessageWrapper, true);
                clearTempAttachments(mimeMessageWrapper);
            } else {
                EmailConfiguration emailConfiguration = mimeMessageWrapper.getEmailConfiguration();
                log.debug("Dodawanie wiadomości do bufora: " + mimeMessageWrapper);
                BufferedEmailMessage bufferedEmailMessage = new BufferedEmailMessage(mimeMessageWrapper,
                        emailConfiguration.getMaxAttempts(),
                        emailConfiguration.getTryAfter());
                // The timer can be stopped between the first check and this point. Checking again
                // under `this`, the same monitor stopTimer holds, means no message is queued after
                // the final flush. If buffering ended in the meantime, execution falls through to
                // a direct send.
                synchronized (this) {
                    if (canEmailConfigurationSendBuffered(emailConfiguration)) {
                        addMessageToBuffer(bufferedEmailMessage);
                        return;
                    }
                }
                Transport.send(mimeMessageWrapper.getMessage());
                createAudit(mimeMessageWrapper, true);
                clearTempAttachments(mimeMessageWrapper);
            }
        } catch (MessagingException e) {
            log.error("Błąd podczas wysyłania wiadomości:\n" + mimeMessageWrapper);
            createAudit(mimeMessageWrapper, false, e.getMessage());
            // Only a SendFailedException carries address lists. Invalid and valid-but-unsent
            // addresses are collected, while already-sent addresses are left out. The users behind
            // them are then notified, with the process instance name when EmailInfo is present.
            if (e instanceof SendFailedException) {
                List<Address> emailList = new ArrayList<>();
                Address[] invalidAddresses = ((SendFailedException) e).getInvalidAddresses();
                Address[] validUnsentAddresses = ((SendFailedException) e).getValidUnsentAddresses();
                if (invalidAddresses != null)
                    emailList.addAll(Arrays.asList(invalidAddresses));
                if (validUnsentAddresses != null)
                    emailList.addAll(Arrays.asList(validUnsentAddresses));
                String processInstanceName = mimeMessageWrapper.getEmailInfo() != null
                        ? mimeMessageWrapper.getEmailInfo().getProcessInstanceName()
                        : null;
                notifyUserAboutFailedEmailSend(processInstanceName,
                        emailList);
            }
            throw e;
        }
    }

    /**
     * One Notification object is reused. Its message is rewritten in each user's locale just
     * before each NotificationManager.add call. Addresses that match no user are skipped silently.
     */
    private void notifyUserAboutFailedEmailSend(String processInstanceName, List<Address> addresses) {
        Notification notification = new Notification();
        notification.setFailure(true);
        notification.setSender("System");
        for (Address address : addresses) {
            Optional<User> user = userFinder.findByEmail(address.toString());
            if (user.isPresent()) {
                String username = user.get().getUserName();
                notification.setMessage(messageHelper.getMessage(
                        "Blad_przy_wysylaniu_powiadomienia_mailowego_z_procesu",
                        userSettingsService.getUserLocale(username),
                        new Object[]{processInstanceName}));
                NotificationReceiver receiver = new NotificationReceiver(NotificationReceiverType.USER, username);
                NotificationManager.add(notification, receiver);
            }
        }
    }

    private void addCopyRecipients(MimeMessageWrapper mimeMessageWrapper) {
        EmailConfiguration emailConfiguration = mimeMessageWrapper.getEmailConfiguration();
        if (emailConfiguration.getSendCopy() == null || !emailConfiguration.getSendCopy()) {
            return;
        }
        String sendCopyRecipientsString = emailConfiguration.getSendCopyRecipients();
        if (StringUtils.isBlank(sendCopyRecipientsString)) {
            return;
        }
        List<String> copyRecipients = Arrays.asList(sendCopyRecipientsString.split(";", -1));
        MimeMessage mimeMessage = mimeMessageWrapper.getMessage();
        try {
            EmailRecipientType copyRecipientsType = emailConfiguration.getSendCopyRecipientsType();
            addRecipients(copyRecipients, getRecipientType(copyRecipientsType), mimeMessage);
        } catch (MessagingException e) {
            log.error(messageHelper.getMessage("Blad_podczas_dodawania_odbiorcow"), e);
        }
    }

    /**
     * Maps the configuration's recipient kind onto JavaMail's: COPY becomes CC and BLIND_COPY
     * becomes BCC. Any other constant throws IllegalArgumentException with a localized message.
     */
    private Message.RecipientType getRecipientType(EmailRecipientType emailRecipientType) {
        switch (emailRecipientType) {
            case TO:
                return RecipientType.TO;
            case COPY:
                return RecipientType.CC;
            case BLIND_COPY:
                return RecipientType.BCC;
            default:
                throw new IllegalArgumentException(messageHelper.getMessage("Nieobslugiwany_typ_odbiorcy"));
        }
    }

    /**
     * Requires a persisted configuration (non-null id), the bufferedSender flag and a registered
     * timer. It is synchronized on `this`, so it sees timer changes made by startTimer and
     * stopTimer.
     */
    private synchronized boolean canEmailConfigurationSendBuffered(EmailConfiguration emailConfiguration) {
        if (emailConfiguration == null || emailConfiguration.getId() == null || !emailConfiguration.getBufferedSender()) {
            return false;
        }
        return timers.get(emailConfiguration.getId()) != null;
    }

    /**
     * Runs on each timer tick and once from stopTimer. It takes the due messages out of the buffer
     * before sending, so an overlapping run cannot pick up the same ones. Failed messages go back
     * through addMessageToBuffer, which applies the attempt limit.
     */
    private void sendMessagesFromBuffer(Long configurationId) {
        // Reloads the configuration by id, passing "oauth2Connection", so the session uses current
        // settings rather than the object captured when the timer started.
        EmailConfiguration emailConfiguration = emailConfigurationService.get(configurationId, new String[]{"oauth2Connection"});
        List<BufferedEmailMessage> bufferedMessages = getMessagesForConfiguration(configurationId);
        if (bufferedMessages.isEmpty()) {
            log.info("Brak wiadomości do wysłania - " + getBufferConfigInfo(emailConfiguration));
            return;
        }

        // Builds a new session for each batch. If that fails, for example with
        // EmailConfigurationException when no user is set, every taken message is queued again and
        // audited as a failure.
        JavaMailSenderImpl sender = new JavaMailSenderImpl();
        try {
            sender.setSession(this.getSession(emailConfiguration));
        } catch (RuntimeException e) {
            log.error("Błąd podczas tworzenia sesji, wszystkie wiadomości wracają do bufora", e);
            addMessagesToBuffer(bufferedMessages);
            bufferedMessages.forEach(m -> {
                createAudit(m, false, e.getMessage());
            });
            return;
        }
        sender.setDefaultEncoding("UTF-8");

        try {
            log.info("Wysyłanie wiadomości z bufora - " + getBufferConfigInfo(emailConfiguration));
            StringBuilder builder = new StringBuilder();
            builder.append("Wiadomości do wysłania: ");
            // peek builds the debug listing while the stream is turned into an array. toArray
            // consumes every element, so the listing covers every message.
            MimeMessage[] mimeMessages = bufferedMessages.stream()
                    .peek(m -> builder.append("\n").append(m))
                    .map(BufferedEmailMessage::getMimeMessageWrapper)
                    .map(MimeMessageWrapper::getMessage)
                    .toArray(MimeMessage[]::new);
            log.debug(builder.toString());
            sender.send(mimeMessages);
            log.info("Wiadomości z bufora zostały wysłane poprawnie");
            bufferedMessages.forEach(m -> {
                createAudit(m, true);
                clearTempAttachments(m.getMimeMessageWrapper());
            });
        } catch (MailSendException e) {
            Map<Object, Exception> failedMessages = e.getFailedMessages();
            Map<MimeMessage, BufferedEmailMessage> map = bufferedMessages.stream()
                    .collect(Collectors.toMap(
                            m -> m.getMimeMessageWrapper().getMessage(),
                            m -> m));
            List<BufferedEmailMessage> failed = new ArrayList<>();
            for (Object failedMessage : failedMessages.keySet()) {
                BufferedEmailMessage bufferedMessage = map.get(failedMessage);
                log.error("Błąd podczas wysyłania wiadomości: {}", bufferedMessage, e);
                failed.add(bufferedMessage);
                createAudit(bufferedMessage, false, e.getMessage());
            }
            addMessagesToBuffer(failed);
            bufferedMessages.stream()
                    .filter(m -> !failed.contains(m))
                    .forEach(m -> {
                        createAudit(m, true);
                        clearTempAttachments(m.getMimeMessageWrapper());
                    });
        } catch (MailException e) {
            log.error("Wystąpił ogólny błąd wszystkie wiadomości wracają do bufora", e);
            addMessagesToBuffer(bufferedMessages);
            bufferedMessages.forEach(m -> {
                createAudit(m, false, e.getMessage());
            });
        }
    }

    /**
     * Returns a new list, empty when the configuration has no queue. Messages that shouldResendNow
     * rejects stay queued. Each selected message gets notifyAttempt before it is removed from the
     * stored list, so audits and the limit check in addMessageToBuffer see the counted attempt.
     */
    private List<BufferedEmailMessage> getMessagesForConfiguration(Long configurationId) {
        synchronized (messages) {
            if (messages.get(configurationId) == null) {
                return new ArrayList<>();
            }
            List<BufferedEmailMessage> bufferedEmailMessages = messages.get(configurationId);
            List<BufferedEmailMessage> messagesToSend = new ArrayList<>();
            for (BufferedEmailMessage bufferedEmailMessage : bufferedEmailMessages) {
                if (!bufferedEmailMessage.shouldResendNow()) {
                    log.debug("Wiadomość nie jest jeszcze gotowa do wysłania: " + bufferedEmailMessage);
                    continue;
                }
                bufferedEmailMessage.notifyAttempt();
                messagesToSend.add(bufferedEmailMessage);
            }
            bufferedEmailMessages.removeAll(messagesToSend);
            return messagesToSend;
        }
    }

    /**
     * Drops a message once getAttempt() >= getMaxAttempts() and deletes its temp files instead of
     * queuing it. For example, with maxAttempts 3, attempt 2 is queued again and attempt 3 is
     * dropped. computeIfAbsent creates the per-configuration list even when the message is
     * dropped.
     */
    private void addMessageToBuffer(BufferedEmailMessage bufferedEmailMessage) {
        synchronized (messages) {
            Long configurationId = bufferedEmailMessage.getMimeMessageWrapper().getEmailConfiguration().getId();
            messages.computeIfAbsent(configurationId, k -> new ArrayList<>());
            List<BufferedEmailMessage> bufferedEmailMessages = messages.get(configurationId);
            if (bufferedEmailMessage.getAttempt() >= bufferedEmailMessage.getMaxAttempts()) {
                log.info("Przekroczono limit powtórzeń dla wiadomości i nie zostanie ona wysłana  " + bufferedEmailMessage);
                clearTempAttachments(bufferedEmailMessage.getMimeMessageWrapper());
                return;
            }
            bufferedEmailMessages.add(bufferedEmailMessage);
        }
    }

    private void addMessagesToBuffer(List<BufferedEmailMessage> bufferedEmailMessages) {
        bufferedEmailMessages.forEach(this::addMessageToBuffer);
    }

    /**
     * The body comes from the template file if one is set, otherwise from the template stream,
     * otherwise from getContent(). Parameters are substituted in both subject and body. A message
     * without attachments gets its body set directly; otherwise the body becomes the first part of
     * a multipart, followed by one part per attachment. Checked errors are wrapped in
     * RuntimeException.
     */
    private MimeMessage createMimeMessage(EmailMessage emailMessage, EmailConfiguration emailConfiguration) {
        try {
            log.debug("Generowanie wiadomości mime: " + emailMessage);
            String content = emailMessage.getContent();
            if (emailMessage.getTemplate() != null) {
                content = FileUtils.readFileToString(emailMessage.getTemplate(), StandardCharsets.UTF_8);
            } else if (emailMessage.getTemplateInputStream() != null) {
                content = IOUtils.toString(emailMessage.getTemplateInputStream(), StandardCharsets.UTF_8);
            }
            String subject = replaceParams(emailMessage.getSubject(), emailMessage.getParams());
            content = replaceParams(content, emailMessage.getParams());
            MimeMessage mimeMessage = new MimeMessage(getSession(emailConfiguration));
            addRecipients(emailMessage.getRecipients(), RecipientType.TO, mimeMessage);
            addRecipients(emailMessage.getCopyRecipients(), RecipientType.CC, mimeMessage);
            addRecipients(emailMessage.getHiddenCopyRecipients(), RecipientType.BCC, mimeMessage);
            mimeMessage.setSubject(subject, "UTF-8");
            mimeMessage.setSentDate(new Date());

            if (StringUtils.isNotBlank(emailConfiguration.getSourceAddress())) {
                // When sourceAddress is set, it becomes the display name beside the configured
                // address. That constructor's encoding error is an IOException, which the catch
                // below also covers.
                mimeMessage.setFrom(new InternetAddress(emailConfiguration.getEmail(), emailConfiguration.getSourceAddress()));
            } else {
                mimeMessage.setFrom(new InternetAddress(emailConfiguration.getEmail()));
            }

            if (emailMessage.getAttachments() == null || emailMessage.getAttachments().isEmpty()) {
                addContent(mimeMessage, content, emailMessage.isHtml());
            } else {
                Multipart multipart = new MimeMultipart();
                BodyPart messageBodyPart = new MimeBodyPart();
                addContent(messageBodyPart, content, emailMessage.isHtml());
                multipart.addBodyPart(messageBodyPart);

                for (EmailAttachment attachment : emailMessage.getAttachments()) {
                    multipart.addBodyPart(getAttachmentBodyPart(attachment));
                }
                mimeMessage.setContent(multipart);
            }
            return mimeMessage;
        } catch (MessagingException | IOException e) {
            log.error("Błąd podczas tworzenia wiadomości MIME: " + emailMessage);
            throw new RuntimeException(e);
        }
    }

    private String replaceParams(String value, Map<String, String> params) {
        if (value == null || params == null) {
            return value;
        }
        // Both @key@ placeholders and bare keys are replaced
        for (Map.Entry<String, String> param : params.entrySet()) {
            value = value.replace("@" + param.getKey() + "@", param.getValue());
            value = value.replace(param.getKey(), param.getValue());
        }
        return value;
    }

    /**
     * HTML gets an explicit UTF-8 content type. Plain text goes through setText with no charset
     * argument.
     */
    private void addContent(Part part, String content, boolean isHtml) throws MessagingException {
        if (isHtml) {
            part.setContent(content, "text/html; charset=UTF-8");
        } else {
            part.setText(content);
        }
    }

    /**
     * FileDataSource reads the file only when the message is written out. The file must therefore
     * exist until the send, which is why temp files are deleted only after sending or dropping. A
     * blank custom filename falls back to the file's own name.
     */
    private BodyPart getAttachmentBodyPart(EmailAttachment attachment) throws MessagingException {
        BodyPart attachmentBodyPart = new MimeBodyPart();
        DataSource source = new FileDataSource(attachment.getFile());
        attachmentBodyPart.setDataHandler(new DataHandler(source));
        attachmentBodyPart.setFileName(StringUtils.isNotBlank(attachment.getFilename())
                ? attachment.getFilename()
                : attachment.getFile().getName());
        return attachmentBodyPart;
    }

    /**
     * A null list adds nothing. Each entry goes to MimeMessage.addRecipients(type, String), which
     * parses it as an address list, so one entry may hold several comma-separated addresses. A
     * parse error throws AddressException, a MessagingException.
     */
    private void addRecipients(List<String> recipients, RecipientType recipientType, MimeMessage mimeMessage) throws MessagingException {
        if (recipients == null) {
            return;
        }
        for (String recipient : recipients) {
            mimeMessage.addRecipients(recipientType, recipient);
        }
    }

    /**
     * Builds a session from the current default configuration.
     */
    @Override
    public Session getSession() {
        EmailConfiguration emailConfiguration = emailConfigurationService.getDefaultConfiguration();
        return this.getSession(emailConfiguration);
    }

    /**
     * Creates a new Session on each call from the configuration's credentials, server, port,
     * timeouts and TLS flags. The returned session authenticates with the user and password
     * captured here. With OAUTH the password is an access token fetched at this moment, so every
     * call gets the token that is current now.
     */
    public Session getSession(EmailConfiguration emailConfiguration) {

        String authenticationUser = emailConfiguration.getSmtpUser();
        String authenticationPassword = null;
        // NONE, and any other method, falls to the default branch and leaves the password null.
        switch (emailConfiguration.getEmailAuthenticationMethod()) {
            case OAUTH:
                OAuth2Connection connection = oAuth2Service.getActiveConnection(emailConfiguration.getOauth2Connection());
                authenticationPassword = connection.getAccessToken();
                break;
            case PASSWORD:
                authenticationPassword = emailConfiguration.getDecryptedUserPassword();
                break;
            default:
                break;
        }

        // An SMTP user takes priority, then the mail user. If both are blank,
        // EmailConfigurationException is thrown, which sendMessagesFromBuffer catches as a
        // RuntimeException.
        if (StringUtils.isBlank(authenticationUser))
            authenticationUser = emailConfiguration.getMailUser();
        if (StringUtils.isBlank(authenticationUser))
            throw new EmailConfigurationException("Brakuje użytkownika");

        String debug = "false";
        if (emailConfiguration.getDebug() != null) {
            debug = emailConfiguration.getDebug() ? "true" : "false";
        }
        Properties props = new Properties();
        props.put("mail.user", authenticationUser);
        props.put("mail.host", emailConfiguration.getSmtpMailServer());
        props.put("mail.smtp.submitter", emailConfiguration.getEmail());
        props.put("mail.debug", debug);
        props.put("mail.store.protocol", "pop3");
        props.put("mail.transport.protocol", "smtp");
        props.put("mail.smtp.port", emailConfiguration.getSmtpPortNumber());
        props.put("mail.pop.port", "110");

        // The same value sets both the connect timeout and the read timeout, in milliseconds. A
        // null timeout gives "30000"; 5000 gives "5000".
        String timeout = String.valueOf(emailConfiguration.getTimeout() != null ? emailConfiguration.getTimeout() : 30000);
        props.put("mail.smtp.connectiontimeout", timeout);
        props.put("mail.smtp.timeout", timeout);

        // The SSL socket factory, STARTTLS and XOAUTH2 settings are set only inside this branch.
        // With NONE, a useSSL or useStartTLS flag has no effect on the session.
        if (emailConfiguration.getEmailAuthenticationMethod() != EmailAuthenticationMethod.NONE) {
            props.put("mail.smtp.auth", "true");

            if (emailConfiguration.getUseSSL() != null && emailConfiguration.getUseSSL()) {
                props.put("mail.smtp.socketFactory.port", emailConfiguration.getSmtpPortNumber());
                props.put("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
                props.put("mail.smtp.socketFactory.fallback", "false");
            }

            if (emailConfiguration.getUseStartTLS() != null && emailConfiguration.getUseStartTLS()) {
                props.put("mail.smtp.starttls.enable", "true");
                // When STARTTLS is on, the TLS protocol is limited to TLSv1.2.
                props.put("mail.smtp.ssl.protocols", "TLSv1.2");
            }

            if (emailConfiguration.getEmailAuthenticationMethod() == EmailAuthenticationMethod.OAUTH) {
                // XOAUTH2 makes JavaMail send the password field, here the OAuth access token, as
                // a bearer token.
                props.put("mail.smtp.auth.mechanisms", "XOAUTH2");
            }

        }

        // The anonymous Authenticator can only capture effectively final locals, hence these
        // copies.
        String finalAuthenticationUser = authenticationUser;
        String finalAuthenticationPassword = authenticationPassword;
        Session session = Session.getInstance(props,
                new Authenticator() {
                    protected PasswordAuthentication getPasswordAuthentication() {
                        return new PasswordAuthentication(finalAuthenticationUser, finalAuthenticationPassword);
                    }
                });
        // Debug output goes to this class's logger instead of System.out.
        if (emailConfiguration.getDebug() != null && emailConfiguration.getDebug()) {
            session.setDebugOut(new PrintStream(new LoggerOutputStream(log)));
            session.setDebug(true);
        }
        return session;
    }

    /**
     * Direct sends are audited with buffer=false and zero attempt counters.
     */
    public void createAudit(MimeMessageWrapper mimeMessageWrapper, boolean success) {
        this.createAudit(mimeMessageWrapper, success, false, 0, 0, null);
    }

    public void createAudit(MimeMessageWrapper mimeMessageWrapper, boolean success, String errorMessage) {
        this.createAudit(mimeMessageWrapper, success, false, 0, 0, errorMessage);
    }

    /**
     * Buffered sends pass their current attempt and limit, so the audit shows how many tries have
     * been used.
     */
    public void createAudit(BufferedEmailMessage bufferedEmailMessage, boolean success) {
        this.createAudit(bufferedEmailMessage.getMimeMessageWrapper(), success, true,
                bufferedEmailMessage.getAttempt(),
                bufferedEmailMessage.getMaxAttempts(), null);
    }

    public void createAudit(BufferedEmailMessage bufferedEmailMessage, boolean success, String errorMessage) {
        this.createAudit(bufferedEmailMessage.getMimeMessageWrapper(), success, true,
                bufferedEmailMessage.getAttempt(),
                bufferedEmailMessage.getMaxAttempts(), errorMessage);
    }

    /**
     * Builds the AUDIT_SEND_EMAIL parameter map and logs it as a success or failure. Optional
     * process fields are added only when they are not blank. Every key is distinct, because
     * ImmutableMap.Builder.build rejects duplicates. A MessagingException from reading the message
     * is logged at info and never reaches the sender, but other runtime exceptions do propagate.
     */
    public void createAudit(MimeMessageWrapper mimeMessageWrapper, boolean success, boolean buffer, int attempt, int maxAttempt, String errorMessage) {
        try {
            AuditBuilder auditBuilder = AuditBuilder.getInstance().type(AuditTypes.AUDIT_SEND_EMAIL);
            ImmutableMap.Builder<String, Object> params = ImmutableMap.<String, Object>builder()
                    .put("MAIL_SEND_FROM", mimeMessageWrapper.getMessage().getFrom() != null ? Stream.of(mimeMessageWrapper.getMessage().getFrom()).map(Address::toString).collect(Collectors.toList()).toString() : "")
                    .put("MAIL_SEND_SUBJECT", StringUtils.defaultString(mimeMessageWrapper.getMessage().getSubject(), ""))
                    .put("MAIL_SEND_RECIPIENTS", mimeMessageWrapper.getRecipients(RecipientType.TO).toString())
                    .put("MAIL_SEND_COPIES", mimeMessageWrapper.getRecipients(RecipientType.CC).toString())
                    .put("MAIL_SEND_BLIND_COPIES", mimeMessageWrapper.getRecipients(RecipientType.BCC).toString())
                    .put("MAIL_SEND_EMAIL_CONFIG_NAME", StringUtils.defaultString(mimeMessageWrapper.getEmailConfiguration().getName(), ""));
            String emailConfigurationId = mimeMessageWrapper.getEmailConfiguration().getId() != null ? mimeMessageWrapper.getEmailConfiguration().getId().toString() : "";
            params.put("MAIL_SEND_EMAIL_CONFIG_ID", emailConfigurationId);
            if (mimeMessageWrapper.getEmailInfo() != null) {
                if (StringUtils.isNotBlank(mimeMessageWrapper.getEmailInfo().getProcessId())) {
                    params.put("MAIL_SEND_PROCESS_ID", mimeMessageWrapper.getEmailInfo().getProcessId());
                }
                if (StringUtils.isNotBlank(mimeMessageWrapper.getEmailInfo().getProcessDefId())) {
                    params.put("MAIL_SEND_PROCESS_DEF_ID", mimeMessageWrapper.getEmailInfo().getProcessDefId());
                }
                if (StringUtils.isNotBlank(mimeMessageWrapper.getEmailInfo().getProcessInstanceId())) {
                    params.put("MAIL_SEND_PROCESS_INSTANCE_ID", mimeMessageWrapper.getEmailInfo().getProcessInstanceId());
                }
                if (StringUtils.isNotBlank(mimeMessageWrapper.getEmailInfo().getProcessInstanceName())) {
                    params.put("MAIL_SEND_PROCESS_INSTANCE_NAME", mimeMessageWrapper.getEmailInfo().getProcessInstanceName());
                }
                if (StringUtils.isNotBlank(mimeMessageWrapper.getEmailInfo().getActivityId())) {
                    params.put("MAIL_SEND_ACTIVITY_ID", mimeMessageWrapper.getEmailInfo().getActivityId());
                }
                if (StringUtils.isNotBlank(mimeMessageWrapper.getEmailInfo().getActivityInstanceId())) {
                    params.put("MAIL_SEND_ACTIVITY_INSTANCE_ID", mimeMessageWrapper.getEmailInfo().getActivityInstanceId());
                }
                if (StringUtils.isNotBlank(mimeMessageWrapper.getEmailInfo().getScheduledTaskName())) {
                    params.put("MAIL_SEND_SCHEDULED_TASK_NAME", mimeMessageWrapper.getEmailInfo().getScheduledTaskName());
                }
            }
            // MAIL_SEND_BUFFER is "true" or "false". The attempt fields appear only for buffered
            // sends.
            params.put("MAIL_SEND_BUFFER", Objects.toString(buffer, ""));
            if (buffer) {
                params.put("MAIL_SEND_ATTEMPT", Objects.toString(attempt, ""));
                params.put("MAIL_SEND_MAX_ATTEMPT", Objects.toString(maxAttempt, ""));
            }
            if (StringUtils.isNotBlank(errorMessage))
                params.put("errorMessage", errorMessage);

            auditBuilder.params(params.build());

            AuditWrapper auditWrapper = success ? auditBuilder.buildSuccess() : auditBuilder.buildFailure();
            auditWrapper.log();
        } catch (MessagingException e) {
            log.info("Błąd podczas tworzenia audytu" + mimeMessageWrapper, e);
        }
    }

    /**
     * Builds the one-line buffer description used in the buffer log messages, with the period in
     * milliseconds.
     */
    private String getBufferConfigInfo(EmailConfiguration emailConfiguration) {
        return "Buffer ( id konfiguracji: " + emailConfiguration.getId() +
                ", nazwa konfiguracji: " + emailConfiguration.getName() +
                ", okres: " + emailConfiguration.getPeriod() +
                "ms )";
    }

    /**
     * Deletes only attachments flagged isTemp whose file still exists. A failed delete is ignored,
     * and attachments that are not temporary are left in place.
     */
    private void clearTempAttachments(MimeMessageWrapper mimeMessageWrapper) {
        List<EmailAttachment> attachments = mimeMessageWrapper.getAttachments();
        if (CollectionUtils.isEmpty(attachments)) {
            return;
        }
        attachments.stream()
                .filter(EmailAttachment::isTemp)
                .map(EmailAttachment::getFile)
                .filter(File::exists)
                .forEach(File::delete);
    }

}
