package com.talrarex.email.override;

/**
 * The program's {@link JavaMailSender} on Spring's JavaMail sender, which holds every member of
 * the interface.
 */
public class JavaMailSenderImpl extends org.springframework.mail.javamail.JavaMailSenderImpl implements JavaMailSender {
}
