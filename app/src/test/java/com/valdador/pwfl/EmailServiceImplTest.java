/*
 * Starts a GreenMail SMTP server before each test and stops it after each one. Each test drives
 * the Spring-injected e-mail service against that server. Every configuration is built to point at
 * the GreenMail test port. Unbuffered sends arrive at once. A buffered configuration must first be
 * saved and have its timer started, and its message reaches the inbox only after stopTimer. Before
 * each test, the dialect from HibernateUtil is handed to NativeSqlUtils.
 */
package com.valdador.pwfl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.talrarex.database.hibernate.HibernateUtil;
import com.talrarex.email.LocalMailConfiguration;
import com.valdador.pwfl.database.NativeSqlUtils;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.valdador.pwfl.administration.email.EmailMessage;
import com.valdador.pwfl.administration.email.configuration.EmailConfiguration;
import com.valdador.pwfl.administration.email.configuration.EmailConfigurationService;

import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.junit.jupiter.SpringJUnitConfig;

/**
 * The program's e-mail service (011_com) sending to a GreenMail server on this machine: directly,
 * and through a configuration's buffer that its timer flushes.
 */
@SpringJUnitConfig(locations = "classpath:email-test-context.xml")
class EmailServiceImplTest {

    @Autowired
    private EmailServiceImpl emailService;

    @Autowired
    private EmailConfigurationService emailConfigurationService;

    private GreenMail greenMail;

    @BeforeEach
    void mailServer() {
        // Runs before each test, ahead of any service call that may use NativeSqlUtils.
        NativeSqlUtils.setDialect(HibernateUtil.getDialect());
        // ServerSetupTest.SMTP is GreenMail's fixed test setup, and configuration() reads the same
        // port, so the service connects to this server.
        greenMail = new GreenMail(ServerSetupTest.SMTP);
        greenMail.start();
    }

    @AfterEach
    void stopMailServer() {
        // Stopping after every test gives the next test an empty inbox, which the message counts
        // rely on.
        greenMail.stop();
    }

    /**
     * System.nanoTime in the name keeps configurations saved by repeated runs from sharing a name.
     * The attempt, period and retry numbers are handed to the builder as they are.
     */
    private static EmailConfiguration configuration(boolean buffered) {
        return LocalMailConfiguration.builder().name("test-" + System.nanoTime()).smtpPortNumber(ServerSetupTest.SMTP.getPort())
                .bufferedSender(buffered).maxAttempts(3).period(60000).tryAfter(1000).sendCopy(false).build();
    }

    @Test
    void sendsMessageWithItsParametersReplaced() throws Exception {
        // The @name@ markers in subject and content are replaced from params, so "Zadanie @name@"
        // with the key name mapped to a value becomes "Zadanie " followed by that value.
        emailService.send(EmailMessage.builder().recipient("user@localhost").subject("Zadanie @name@")
                .content("Witaj @name@").params(Map.of("name", "Anna")).test(true).build(), configuration(false));

        assertEquals("Zadanie Anna", greenMail.getReceivedMessages()[0].getSubject());
        // The body is trimmed because the received content may carry trailing line breaks around
        // the text.
        assertEquals("Witaj Anna", greenMail.getReceivedMessages()[0].getContent().toString().trim());
    }

    @Test
    void sendsMessageWithoutSubject() throws Exception {
        // No subject is set, and the send must still deliver exactly one message.
        emailService.send(EmailMessage.builder().recipient("user@localhost").content("Treść").test(true).build(), configuration(false));

        assertEquals(1, greenMail.getReceivedMessages().length);
    }

    @Test
    void bufferedConfigurationSendsWhenItsBufferIsFlushed() throws Exception {
        EmailConfiguration configuration = configuration(true);
        emailConfigurationService.save(configuration);
        emailService.startTimer(configuration);
        Thread.sleep(1000); // the timer's first flush runs at once, on an empty buffer

        // Unlike the direct sends, this message has no test flag and goes to a buffered
        // configuration, so it waits in the buffer and the inbox stays empty.
        emailService.send(EmailMessage.builder().recipient("user@localhost").subject("Zadanie").content("Treść").build(), configuration);
        assertEquals(0, greenMail.getReceivedMessages().length);

        // Stopping the timer flushes the buffer before it returns, so the message is in the inbox
        // right after, with no waiting.
        emailService.stopTimer(configuration);
        assertEquals(1, greenMail.getReceivedMessages().length);
    }
}
