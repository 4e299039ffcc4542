/*
 * Builds and sends one MIME email over SMTP through JavaMail by combining per-instance settings
 * with shared static defaults. The postMail overloads and the static sendMail helpers fill in the
 * subject, body, sender and TO list, then call the no-argument postMail. That method reads the
 * server, sender, credentials and content type through getters, which fall back to the static
 * DEFAULT_ values when the instance value is empty. The session logs in through an inner
 * authenticator that asks the same getters for the user and password. When a static iEmailLog is
 * set, it records each success and failure, and a send failure is logged instead of thrown.
 */
package com.obvatro.lib;

import com.obvatro.lib.utils.iEmailLog;

import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeUtility;

/**
 * A util object used to send emails.
 */
public class Emailer {
    private static final String PROP_HOST = "mail.smtp.host";

    private static final String PROP_SMTP_AUTH = "mail.smtp.auth";

    private static final String PROP_SMTP_STARTTLS = "mail.smtp.starttls.enable";

    private static final String STR_CTYPE_TEXT_PLAIN = "text/plain";

    /**
     * This is the static default content type, so bodies go out as HTML in ISO-8859-7 unless a
     * type is set; postMail encodes the subject with the same charset.
     */
    private static final String STR_CTYPE_HTML = "text/html; charset=ISO-8859-7";

    /**
     * Instance settings start as the empty string, which the getters treat as unset and replace
     * with the matching static default; a null set here makes that getter throw
     * NullPointerException.
     */
    private String SmtpServer = "";

    private String SmtpUser = "";

    private String SmtpPassword = "";

    /**
     * Body and subject are never replaced by a default, so an empty value is sent as is.
     */
    private String emailMsgTxt = "";

    private String emailSubjectTxt = "";

    private String emailFromAddress = "";

    private String defaultContentType = "";

    /**
     * These defaults are shared by every Emailer in the JVM; a getter copies the default into its
     * field the first time it finds the field empty, so a later change to the default does not
     * reach that instance.
     */
    public static String DEFAULT_FROM_ADDDRESS = "";

    public static String DEFAULT_SMTP_SERVER = "";

    public static String DEFAULT_SMTP_PASSWORD = "";

    public static String DEFAULT_SMTP_USER = "";

    public static String DEFAULT_CONTENT_TYPE = STR_CTYPE_HTML;

    /**
     * Recipient arrays start empty rather than null; postMail rejects an empty TO list, while an
     * empty or null CC or BCC list is skipped.
     */
    private String[] recipients = new String[0];

    private String[] recipientsCC = new String[0];
    private String[] recipientsBCC = new String[0]; //BlindCC

    /**
     * Shared by all instances: when null, send errors are printed and raised; when set, they are
     * logged and swallowed.
     */
    private static iEmailLog emailLog = null;

    /**
     * Sets the static defaults and sends one test message with two empty-string recipients; the
     * defaults stay in effect for the rest of the JVM.
     */
    public static void main(String[] args) throws Exception {
        DEFAULT_FROM_ADDDRESS = "";
        DEFAULT_SMTP_PASSWORD = "<SMTP_PASSWORD>";
        DEFAULT_SMTP_SERVER = "smtp.mailhost.example";
        DEFAULT_SMTP_USER = "";
        DEFAULT_CONTENT_TYPE = STR_CTYPE_HTML;
        try {
                Emailer smtpMailSender = new Emailer();
                smtpMailSender.postMail(new String[] { "", "" }, "test",
                                "????????<br>this is a test HTML email<br>NewLINE!@", "");
          
        } catch (Exception e) {
                e.printStackTrace();
        }
    }

    /**
     * Each call builds a fresh Emailer, so the server, credentials, sender and content type all
     * come from the static defaults.
     */
    public static void sendMail(String recipient,
                String subject, String message)
    throws MessagingException
    {
        Emailer smtpMailSender = new Emailer();
        smtpMailSender.postMail( new String[] { recipient }, subject, message);
    }
    
    public static void sendMail(String[] recipient,
                String subject, String message)
    throws MessagingException
    {
        Emailer smtpMailSender = new Emailer();
        smtpMailSender.postMail( recipient, subject, message);
    }
    
    /**
     * Overloads without a sender reset it to DEFAULT_FROM_ADDDRESS on each call, while the others
     * use the given one; all four replace the TO list and keep CC, BCC and content type as set
     * earlier.
     */
    public void postMail(String recipient, String subject, String message)
    throws MessagingException {
        this.emailFromAddress = DEFAULT_FROM_ADDDRESS;
        this.emailSubjectTxt = subject;
        this.emailMsgTxt = message;
        this.recipients = new String[] { recipient };
        postMail();
    }

    public void postMail(String recipient, String subject, String message,
        String from)
    throws MessagingException {
        this.emailFromAddress = from;
        this.emailSubjectTxt = subject;
        this.emailMsgTxt = message;
        this.recipients = new String[] { recipient };
        postMail();
    }

    public void postMail(String[] recipients, String subject, String message)
    throws MessagingException {
        this.emailFromAddress = DEFAULT_FROM_ADDDRESS;
        this.emailSubjectTxt = subject;
        this.emailMsgTxt = message;
        // The caller's array is stored directly, so changing it before the send changes the
        // recipients.
        this.recipients = recipients;
        postMail();
    }

    public void postMail(String[] recipients, String subject, String message,
        String from)
    throws MessagingException {
        this.emailFromAddress = from;
        this.emailSubjectTxt = subject;
        this.emailMsgTxt = message;
        this.recipients = recipients;
        postMail();
    }

    /**
     * Failures leave this method only as a RuntimeException that carries the original message,
     * because the outer catch wraps everything, including the MessagingException for an empty TO
     * list; with an email log set, an error inside Transport.send is logged and nothing is thrown.
     */
    public void postMail()
    {
        try{
            boolean debug = false;

            // Holds the TO list for the email log only; recipients A and B give "A, B", and CC and
            // BCC are left out.
            StringBuffer recipientAddresses = new StringBuffer();
            Properties props = new Properties();
            props.put(PROP_HOST, getSmtpServer());
            // With auth set to true, JavaMail asks the authenticator below for credentials.
            props.put(PROP_SMTP_AUTH,"true");
            // The user and password go over TLS wherever the server offers STARTTLS.
            props.put(PROP_SMTP_STARTTLS,"true");

            // As an inner class, the authenticator reads the user and password from this
            // instance's getters when the server asks for them, not at this point.
            Authenticator auth = new SMTPAuthenticator();

            Session session = Session.getInstance(props, auth);
            session.setDebug(debug);

            Message msg = new MimeMessage(session);

            InternetAddress addressFrom = new InternetAddress(getEmailFromAddress());
            msg.setFrom(addressFrom);

            // A null recipients array fails here with NullPointerException, which the outer catch
            // wraps like any other error.
            if (this.recipients.length == 0)
                throw new MessagingException("No email address found!!");

            InternetAddress[] addressTo = new InternetAddress[recipients.length];
            for (int i = 0; i < recipients.length; i++)
            {
                 // An address that cannot be parsed throws AddressException and aborts the whole
                 // send before anything goes out.
                 addressTo[i] = new InternetAddress(recipients[i]);

                 //-- used fot loging
                 if (i > 0)
                     recipientAddresses.append(", ");
                 recipientAddresses.append(recipients[i]);
            }
            msg.setRecipients(Message.RecipientType.TO, addressTo);

            if (recipientsCC != null && recipientsCC.length > 0)
            {
                InternetAddress[] addressCC = new InternetAddress[recipientsCC.length];
                for (int i = 0; i < recipientsCC.length; i++)
                    addressCC[i] = new InternetAddress(recipientsCC[i]);
                msg.setRecipients(Message.RecipientType.CC, addressCC);
            }

            if (recipientsBCC != null && recipientsBCC.length > 0)
            {
                InternetAddress[] addressBCC = new InternetAddress[recipientsBCC.length];
                for (int i = 0; i < recipientsBCC.length; i++)
                    addressBCC[i] = new InternetAddress(recipientsBCC[i]);
                msg.setRecipients(Message.RecipientType.BCC, addressBCC);
            }
            
            try {
                // encodeText returns a plain-ASCII subject unchanged and otherwise encodes it in
                // iso-8859-7; the null encoding argument lets the library choose B or Q.
                msg.setSubject(MimeUtility.encodeText(emailSubjectTxt, "iso-8859-7", null)); // set the subject
            } catch (Exception ex) {
                ex.printStackTrace();
                throw new RuntimeException(ex.getMessage());
            }

            // The content type is resolved again on every send, so the current static default
            // applies whenever no instance value is set.
            msg.setContent(emailMsgTxt, getDefaultContentType()); //set the content

            try {

                Transport.send(msg);

                // The success entry is written only after Transport.send has returned without an
                // exception.
                if (emailLog != null)
                    emailLog.logSuccessEmail(recipientAddresses.toString(), emailSubjectTxt, emailMsgTxt);

            } catch (Exception e) {

                // Without a log the error is printed and rethrown, and the outer catch wraps it
                // again; with a log it is recorded and the method returns normally.
                if (emailLog == null) {
                    System.err.println("Error Sending Email!");
                    e.printStackTrace();
                    throw e;
                }

                emailLog.logFailedEmail(recipientAddresses.toString(), emailSubjectTxt, emailMsgTxt, e);

            }

        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e.getMessage());
        }
    }

    public void setSmtpServer(String smtpServer) {
        this.SmtpServer = smtpServer;
    }

    /**
     * On first read an empty field is overwritten with the default; for example, a field "" and a
     * default "h" leave the field as "h", even if the default changes later.
     */
    public String getSmtpServer() {
        if (this.SmtpServer.equals("")) this.SmtpServer = DEFAULT_SMTP_SERVER;
        return this.SmtpServer;
    }

    public void setSmtpUser(String smtpUser) {
        this.SmtpUser = smtpUser;
    }

    public String getSmtpUser() {
        if (this.SmtpUser.equals("")) this.SmtpUser = DEFAULT_SMTP_USER;
        return this.SmtpUser;
    }

    public void setSmtpPassword(String smtpPassword) {
        this.SmtpPassword = smtpPassword;
    }

    public String getSmtpPassword() {
        if (this.SmtpPassword.equals("")) this.SmtpPassword = DEFAULT_SMTP_PASSWORD;
        return this.SmtpPassword;
    }

    public void setEmailMsgTxt(String emailMsgTxt) {
        this.emailMsgTxt = emailMsgTxt;
    }

    public String getEmailMsgTxt() {
        return this.emailMsgTxt;
    }

    public void setEmailSubjectTxt(String emailSubjectTxt) {
        this.emailSubjectTxt = emailSubjectTxt;
    }

    public String getEmailSubjectTxt() {
        return this.emailSubjectTxt;
    }

    public void setEmailFromAddress(String emailFromAddress) {
        this.emailFromAddress = emailFromAddress;
    }

    /**
     * The overloads without a sender already copy the default in, so this fallback matters mainly
     * after setEmailFromAddress("").
     */
    public String getEmailFromAddress() {
        if (emailFromAddress.equals(""))
            emailFromAddress = DEFAULT_FROM_ADDDRESS;
        return this.emailFromAddress;
    }

    public void setRecipients(String[] recipients ) {
        this.recipients = recipients;
    }

    public void setRecipientsCC(String[] recipientscc) {
        this.recipientsCC = recipientscc;
    }

    public String[] getRecipients() {
        return this.recipients;
    }

    public String[] getRecipientsCC() {
        return this.recipientsCC;
    }

    public void setDefaultContentType(String defaultContentType) {
        this.defaultContentType = defaultContentType;
    }

    /**
     * Nothing is stored here: an empty instance value yields the static default, both empty yield
     * text/plain, and any non-empty instance value wins.
     */
    public String getDefaultContentType() {
        if (this.defaultContentType.equals("") && !DEFAULT_CONTENT_TYPE.equals(""))
            return DEFAULT_CONTENT_TYPE;
        else if (this.defaultContentType.equals("") && DEFAULT_CONTENT_TYPE.equals("") ) return STR_CTYPE_TEXT_PLAIN;
        return this.defaultContentType;
    }

    /**
     * The log is static, so setting it affects every Emailer and makes send failures logged
     * instead of thrown.
     */
    public static void setEmailLog(iEmailLog inEmailLog) {
        emailLog = inEmailLog;
    }

    public static iEmailLog getEmailLog() {
        return emailLog;
    }

    public void setRecipientsBCC(String[] recipientsBCC) {
        this.recipientsBCC = recipientsBCC;
    }

    public String[] getRecipientsBCC() {
        return recipientsBCC;
    }

    //SMTPAuthenticator supplies the SMTP user and password
    //for authenticating against the SMTP server.
    private class SMTPAuthenticator extends Authenticator
    {
        /**
         * JavaMail calls this during Transport.send when the server requires a login, and the
         * getters fill empty credentials from the static defaults at that moment.
         */
        public PasswordAuthentication getPasswordAuthentication()
        {
          return new PasswordAuthentication(getSmtpUser(), getSmtpPassword());
        }
    }
}
