/*
 * Sends mail through a local SMTP test server and checks both what arrives and what the email log
 * records. Each test starts the server with a mail user and points the static Emailer defaults at
 * it, so every Emailer shares one server, login and sender. Teardown stops the server and removes
 * any registered log.
 */
package com.obvatro.lib;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.obvatro.lib.utils.iEmailLog;

import java.util.ArrayList;
import java.util.List;

import javax.mail.Message;
import javax.mail.internet.MimeMessage;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class EmailerTest {

    private GreenMail smtp;
    /**
     * Gets one line per log callback: sent or failed, then the address text, then the subject.
     */
    private final List<String> log = new ArrayList<String>();

    @BeforeEach
    void start() {
        smtp = new GreenMail(new ServerSetup(25, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        smtp.setUser("mailer@example.com", "mailer", "secret");
        smtp.start();
        Emailer.DEFAULT_SMTP_SERVER = "127.0.0.1";
        Emailer.DEFAULT_SMTP_USER = "mailer";
        Emailer.DEFAULT_SMTP_PASSWORD = "secret";
        Emailer.DEFAULT_FROM_ADDDRESS = "mailer@example.com";
    }

    @AfterEach
    void stop() {
        smtp.stop();
        // The log is static on Emailer, so it is cleared here to keep one test's listener from
        // catching another test's mail.
        Emailer.setEmailLog(null);
    }

    private void listen() {
        Emailer.setEmailLog(new iEmailLog() {
            public void logSuccessEmail(String address, String topic, String message) {
                log.add("sent " + address + " " + topic);
            }

            public void logFailedEmail(String address, String topic, String message, Throwable e) {
                log.add("failed " + address + " " + topic);
            }
        });
    }

    @Test
    void htmlMailToCcAndBcc() throws Exception {
        listen();
        Emailer emailer = new Emailer();
        emailer.setRecipientsCC(new String[] { "cc@example.com" });
        emailer.setRecipientsBCC(new String[] { "bcc@example.com" });
        emailer.postMail(new String[] { "to@example.com" }, "Αναφορά", "<b>Γεια σας</b>", "reports@example.com");

        // Waits up to five seconds for three deliveries, and fewer in that time fails the test.
        assertTrue(smtp.waitForIncomingEmail(5000, 3));
        MimeMessage received = smtp.getReceivedMessages()[0];
        assertEquals("Αναφορά", received.getSubject());
        assertEquals("reports@example.com", received.getFrom()[0].toString());
        assertEquals("to@example.com", received.getRecipients(Message.RecipientType.TO)[0].toString());
        assertEquals("cc@example.com", received.getRecipients(Message.RecipientType.CC)[0].toString());
        assertTrue(received.getContentType().startsWith("text/html"), received.getContentType());
        assertEquals("<b>Γεια σας</b>", received.getContent());
        assertEquals(3, smtp.getReceivedMessages().length, "one delivery each to to, cc and bcc");
        // Only the to address is logged, with the subject, and the cc and bcc recipients do not
        // appear.
        assertEquals("[sent to@example.com Αναφορά]", log.toString());
    }

    @Test
    void sendMailUsesTheDefaults() throws Exception {
        Emailer.sendMail("to@example.com", "Plain", "Body");
        assertTrue(smtp.waitForIncomingEmail(5000, 1));
        // With no sender given, the message goes out from DEFAULT_FROM_ADDDRESS.
        assertEquals("mailer@example.com", smtp.getReceivedMessages()[0].getFrom()[0].toString());
    }

    @Test
    void failuresGoToTheLogOrToTheCaller() throws Exception {
        // An empty recipient array is rejected with a RuntimeException while the server is still
        // running.
        assertThrows(RuntimeException.class, () -> new Emailer().postMail(new String[0], "None", "Body"));

        smtp.stop();
        // With the server down and no log registered, the send failure reaches the caller.
        assertThrows(RuntimeException.class, () -> Emailer.sendMail("to@example.com", "Down", "Body"));
        listen();
        Emailer.sendMail(new String[] { "ann@example.com", "bob@example.com" }, "Down", "Body");
        // Once a log is registered, the same failure is logged instead of thrown, as one entry
        // that lists every recipient joined by a comma and a space.
        assertEquals("[failed ann@example.com, bob@example.com Down]", log.toString());
    }
}
