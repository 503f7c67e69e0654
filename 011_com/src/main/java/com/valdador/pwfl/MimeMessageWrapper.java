/*
 * Holds what is needed to build and send one email: the prepared MimeMessage, the email
 * configuration it goes through, optional extra info, a test flag and the attachments. Lombok
 * generates getters, setters, an empty and an all-args constructor and a builder, so callers can
 * assemble an instance step by step. toString turns the message headers and the configuration into
 * a one-line description for logs, and getRecipients supplies the recipient lists it prints.
 */
package com.valdador.pwfl;

import com.valdador.pwfl.administration.email.EmailAttachment;
import com.valdador.pwfl.administration.email.EmailInfo;
import com.valdador.pwfl.administration.email.configuration.EmailConfiguration;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.internet.MimeMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.extern.slf4j.Slf4j;

/**
 * Klasa zawierająca dane przeznaczone do zbudowania wiadomości Email
 * przez {@link com.valdador.pwfl.administration.email.EmailService}.
 * Dane ta zawiera także wiadomość typu {@link MimeMessage},
 * która zostanie zbudowana równolegle i wysłana w razie konieczności
 *
 */
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
@Builder
@Slf4j
public class MimeMessageWrapper {

    /**
     * Read by toString and getRecipients for sender, subject and recipients, so both expect it to
     * be set before they are called.
     */
    private MimeMessage message;
    private EmailConfiguration emailConfiguration;
    private EmailInfo emailInfo;
    private boolean test;
    private List<EmailAttachment> attachments;

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // A MessagingException from any header read stops the description at that point; the text
        // built so far is still returned and the error is only logged.
        try {
            // getFrom gives an array of addresses; each is turned into its string form and the
            // list is appended in bracketed list form.
            builder.append("From: ").append(Stream.of(message.getFrom()).map(Object::toString).collect(Collectors.toList()));
            builder.append(", Subject: ").append(message.getSubject());
            builder.append(", Recipients: ").append(getRecipients(Message.RecipientType.TO));
            builder.append(", Copy recipients: ").append(getRecipients(Message.RecipientType.CC));
            builder.append(", Hidden copy recipients: ").append(getRecipients(Message.RecipientType.BCC));
            builder.append(", Konfiguracja email: ( nazwa: ").append(emailConfiguration.getName());
            builder.append(", id: ").append(emailConfiguration.getId()).append(" )");
            // The extra info is optional, so the whole "Additional info" part is left out when it
            // is null.
            if (emailInfo != null) {
                builder.append(", Additional info: ");
                builder.append(emailInfo);
            }
        } catch (MessagingException e) {
            log.error("Błąd podczas tworzenia opisu wiadomości", e);
        }
        return builder.toString();
    }

    /**
     * Returns the addresses of one recipient type (TO, CC or BCC) as strings, or an empty list
     * when the message has none of that type.
     */
    public List<String> getRecipients(Message.RecipientType recipientType) throws MessagingException {
        // getRecipients yields null when the header is absent, and passing that null array to
        // Stream.of would fail, so the empty list is returned first; the header is then read a
        // second time for the real values.
        if (message.getRecipients(recipientType) == null) {
            return new ArrayList<>();
        }
        return Stream.of(message.getRecipients(recipientType)).map(Object::toString).collect(Collectors.toList());
    }
}
