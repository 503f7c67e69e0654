/*
 * Adapts MailClient to the EmailClient interface, so callers work against that interface. Each
 * instance builds its own MailClient from one EmailConfiguration and forwards every call to it.
 * The sending and message-building methods turn a checked MessagingException into
 * EmailSendingException, keeping the original as its cause. The session, user and source-address
 * methods delegate without translation.
 */
package com.talrarex.email;

import com.valdador.pwfl.administration.email.EmailSendingException;
import com.valdador.pwfl.administration.email.configuration.EmailConfiguration;

import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;

public class EmailClientImpl implements com.valdador.pwfl.administration.email.EmailClient {

    /**
     * Owned by this instance and never replaced, so every state change, such as setSourceAddress,
     * goes to this one client.
     */
    private final MailClient mailClient;

    public EmailClientImpl(EmailConfiguration emailConfiguration) {
        mailClient = new MailClient(emailConfiguration);
    }

    /**
     * Single recipient, with attachments given as path and name arrays passed through unchanged.
     * The error text is the same fixed message in every method.
     */
    @Override
    public void sendMessage(String to, String subject, String content, String[] asFilePaths,
                            String[] asFileNames) {
        try {
            mailClient.sendMessage(to, subject, content, asFilePaths, asFileNames);
        } catch (MessagingException e) {
            throw new EmailSendingException("B\u0142\u0105d podczas wysy\u0142ania maila", e);
        }
    }

    /**
     * Same as the previous overload, with the isHtml flag passed through.
     */
    @Override
    public void sendMessage(String to, String subject, String content, String[] asFilePaths,
                            String[] asFileNames, boolean isHtml) {
        try {
            mailClient.sendMessage(to, subject, content, asFilePaths, asFileNames, isHtml);
        } catch (MessagingException e) {
            throw new EmailSendingException("B\u0142\u0105d podczas wysy\u0142ania maila", e);
        }
    }

    /**
     * Recipient, copy and blind-copy lists are forwarded as given. The wrapping keeps the
     * MessagingException as the cause for diagnosis.
     */
    @Override
    public void sendMessage(String[] to, String[] cc, String[] bcc,
                            String subject, String content, String[] asFilePaths, String[] asFileNames,
                            boolean isHtml) {
        try {
            mailClient.sendMessage(to, cc, bcc, subject, content, asFilePaths, asFileNames, isHtml);
        } catch (MessagingException e) {
            throw new EmailSendingException("B\u0142\u0105d podczas wysy\u0142ania maila", e);
        }
    }

    /**
     * Sends a message that was already built, for example one from createMimeMessage.
     */
    @Override
    public void sendMessage(MimeMessage mimeMessage) {
        try {
            mailClient.sendMessage(mimeMessage);
        } catch (MessagingException e) {
            throw new EmailSendingException("B\u0142\u0105d podczas wysy\u0142ania maila", e);
        }
    }

    /**
     * A failure while building is reported with the same exception type and message as the send
     * methods.
     */
    @Override
    public MimeMessage createMimeMessage(String[] to, String[] cc, String[] bcc, String subject,
                                         String content, String[] asFilePaths, String[] asFileNames, boolean isHtml) {
        try {
            return mailClient.createMimeMessage(to, cc, bcc, subject, content, asFilePaths, asFileNames, isHtml);
        } catch (MessagingException e) {
            throw new EmailSendingException("B\u0142\u0105d podczas wysy\u0142ania maila", e);
        }
    }

    /**
     * Delegates directly, and nothing here catches or translates exceptions.
     */
    @Override
    public boolean hasSession() {
        return mailClient.hasSession();
    }

    @Override
    public void setSourceAddress(String sourceAddress) {
        mailClient.setSourceAddress(sourceAddress);
    }

    @Override
    public Session getSession() {
        return mailClient.getSession();
    }

    @Override
    public String getUser() {
        return mailClient.getUser();
    }
}
