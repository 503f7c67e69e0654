/*
 * Sends real mail through MailClient to a GreenMail SMTP server that starts once for the class and
 * stops after it. Each test builds its configuration from LocalMailConfiguration and varies only
 * the port: the GreenMail test port for delivery, another port for failure. Before each test, the
 * native SQL dialect is taken from HibernateUtil.
 */
package com.talrarex.email;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.talrarex.database.hibernate.HibernateUtil;
import com.valdador.pwfl.database.NativeSqlUtils;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.valdador.pwfl.administration.email.configuration.EmailConfiguration;

import javax.mail.MessagingException;
import javax.mail.internet.MimeMessage;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.test.context.junit.jupiter.SpringJUnitConfig;

/**
 * Mail sent through MailClient (005_com) with an e-mail configuration, to a GreenMail server on
 * this machine, in the program's root context.
 */
@SpringJUnitConfig(locations = "classpath:email-test-context.xml")
class MailClientTest {

    private static GreenMail greenMail;

    @BeforeAll
    static void mailServer() {
        greenMail = new GreenMail(ServerSetupTest.SMTP);
        greenMail.start();
    }

    /**
     * What PlusWorkflow.configure sets at startup: the dialect of the native SQL (the audit uses it).
     */
    @BeforeEach
    void nativeSql() {
        NativeSqlUtils.setDialect(HibernateUtil.getDialect());
    }

    @AfterAll
    static void stopMailServer() {
        greenMail.stop();
    }

    private static EmailConfiguration configuration(int port) {
        return LocalMailConfiguration.builder().name("test").smtpPortNumber(port).build();
    }

    @Test
    void sendsMessageToMailServer() throws Exception {
        // Only this test sends to the GreenMail port, so the first received message is this test's
        // message, whatever order the tests run in.
        new MailClient(configuration(ServerSetupTest.SMTP.getPort())).sendMessage("user@localhost", "Zadanie", "Treść", false);

        MimeMessage message = greenMail.getReceivedMessages()[0];
        assertEquals("Zadanie", message.getSubject());
        assertEquals("pwfl@localhost", message.getFrom()[0].toString());
        assertEquals("Treść", message.getContent().toString().trim());
    }

    @Test
    void unreachableServerFailsAfterTheLastAttempt() {
        // The class starts no server on this port, so sending cannot succeed. With the try count
        // at 1, the test expects the MessagingException from that single attempt.
        MailClient client = new MailClient(configuration(ServerSetupTest.SMTP.getPort() + 7));
        client.setTryCount(1);
        assertThrows(MessagingException.class, () -> client.sendMessage("user@localhost", "Zadanie", "Treść", false));
    }
}
