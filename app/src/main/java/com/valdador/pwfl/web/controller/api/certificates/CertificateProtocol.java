package com.valdador.pwfl.web.controller.api.certificates;

/**
 * How a server's certificates are read: a TLS connection from the start, or a mail protocol's
 * STARTTLS.
 */
public enum CertificateProtocol {
    SIMPLE,
    SMTP,
    POP3,
    IMAP4
}
