package com.talrarex.email.override;

import javax.mail.internet.MimeMessage;

import java.io.InputStream;

import org.springframework.mail.MailException;
import org.springframework.mail.MailSender;
import org.springframework.mail.javamail.MimeMessagePreparator;

/**
 * This interface is an extension of [MailSender] that adds support for
 * sending MIME messages. It is able to both
 * <ul>
 * <li>accept external prepared [MimeMessage] instances
 * <li>accept [MimeMessagePreparator] instances
 * </ul>
 * Messages can be created with the [createMimeMessage] factory methods
 * and sent one by one or in a batch with the [send] methods.
 */
public interface JavaMailSender extends MailSender {

    /**
     * Create a new MimeMessage instance.
     * 
     * @return a new MimeMessage instance
     */
    MimeMessage createMimeMessage();

    /**
     * Create a new MimeMessage instance, using the given InputStream as
     * the underlying content source.
     * 
     * @param contentStream the raw InputStream containing the message
     * @return a new MimeMessage instance
     * @throws MailException if message creation failed
     */
    MimeMessage createMimeMessage(InputStream contentStream) throws MailException;

    /**
     * Send the given JavaMail MIME message.
     * 
     * @param mimeMessage MIME message to send
     * @throws MailException in case of failure when sending the message
     */
    void send(MimeMessage mimeMessage) throws MailException;

    /**
     * Send the given JavaMail MIME messages in a batch.
     * 
     * @param mimeMessages message array to send
     * @throws MailException in case of failure when sending a message
     */
    void send(MimeMessage... mimeMessages) throws MailException;

    /**
     * Send the JavaMail MIME message prepared by the given MimeMessagePreparator.
     * 
     * @param mimeMessagePreparator the preparator to use
     * @throws MailException in case of failure when preparing or sending the message
     */
    void send(MimeMessagePreparator mimeMessagePreparator) throws MailException;

    /**
     * Send the JavaMail MIME messages prepared by the given MimeMessagePreparators.
     * 
     * @param mimeMessagePreparators the preparators to use
     * @throws MailException in case of failure when preparing or sending a message
     */
    void send(MimeMessagePreparator... mimeMessagePreparators) throws MailException;

}
