/*
 * Sends mail over SMTP and reads or clears a POP3 inbox through one JavaMail Session built in a
 * constructor. Each constructor turns its inputs into session properties and registers the
 * instance itself as the Authenticator, so getPasswordAuthentication hands JavaMail the
 * credentials chosen at construction. When no usable login user is found, the session stays null.
 * The send methods build a MimeMessage with Email as sender and sSourceAddress as display name.
 * They send it through Transport or the buffered sender and record each outcome with an AuditEmail
 * that carries the process and activity identifiers given through the setters.
 */
package com.talrarex.email;

import com.talrarex.email.buffer.BufferedMailSender;
import com.valdador.pwfl.administration.configuration.DefinedSystemParameter;
import com.valdador.pwfl.administration.configuration.SystemProperties;
import com.valdador.pwfl.administration.email.configuration.EmailAuthenticationMethod;
import com.valdador.pwfl.administration.email.configuration.EmailConfiguration;
import com.valdador.pwfl.administration.email.oauth.OAuth2Service;
import com.valdador.pwfl.administration.email.oauth.connection.ConnectionRefreshException;
import com.valdador.pwfl.util.SpringContext;
import com.valdador.pwfl.util.logging.LoggerOutputStream;

import java.io.IOException;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Date;
import java.util.Properties;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.mail.Address;
import javax.mail.Authenticator;
import javax.mail.BodyPart;
import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MailClient extends Authenticator {
	/**
	 * Looked up from Spring at construction time; only the OAuth branch of the configuration
	 * constructor uses it, to refresh an expiring token.
	 */
	private OAuth2Service oAuth2Service = SpringContext.getBean(OAuth2Service.class);

	/**
	 * Shorthand: the same user for mailbox and SMTP login, the same server for both, port 25, no
	 * auth, no debug, an empty Email, and neither SSL nor STARTTLS.
	 */
	public MailClient(String user, String password, String sMailServer) {
		this(user, user, password, sMailServer, sMailServer, "25", "false", false, "", "false", "false");
	}

	/**
	 * sSMTPAuth, sUseSsl and sStartTls are compared with compareToIgnoreCase, so they must be
	 * non-null. Any text other than a case-insensitive "true", the empty string included, counts
	 * as false.
	 */
	public MailClient(String user, String smtpuser, String password, String sMailServer, String sSmtpMailServer,
			String sSMTPPort, String sSMTPAuth, boolean debug, String sEmail, String sUseSsl, String sStartTls) {
		this.user = user;
		// from is user@mailServer and appears only in log lines; the From header uses Email.
		from = user + '@' + sMailServer;
		Email = sEmail;
		log.debug(Email + " " + user + " " + smtpuser + " " + sMailServer + " " + sSmtpMailServer + " " + from + " "
				+ debug + " " + sSMTPPort);

		// An empty or null SMTP login falls back to the mailbox user. After this, smtpuser is null
		// only if user is null too, and then no session is built.
		if (smtpuser == null || smtpuser.compareToIgnoreCase("") == 0) {
			smtpuser = user;
		}
		authentication = new PasswordAuthentication(smtpuser, password);
		Properties props = new Properties();
		if (smtpuser != null) {
			props.put("mail.user", smtpuser);
			props.put("mail.password", password);
			props.put("mail.host", sSmtpMailServer);
			props.put("mail.smtp.submitter", Email);
			props.put("mail.debug", debug ? "true" : "false");
			props.put("mail.store.protocol", "pop3");
			props.put("mail.transport.protocol", "smtp");
			props.put("mail.smtp.port", sSMTPPort);
			props.put("mail.pop.port", "110");

			// Read from the system parameter on every construction, unlike the static TIMEOUT
			// field.
			String timeout = SystemProperties.getLong(DefinedSystemParameter.DEFAULTMAILMESSAGEHANDLER_TIMEOUT)
					.toString();
			props.put("mail.smtp.connectiontimeout", timeout);
			props.put("mail.smtp.timeout", timeout);

			if (sSMTPAuth.compareToIgnoreCase("true") == 0) {
				props.put("mail.smtp.auth", "true");
				if (sUseSsl.compareToIgnoreCase("true") == 0) {
					props.put("mail.smtp.socketFactory.port", sSMTPPort);
					props.put("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
					props.put("mail.smtp.socketFactory.fallback", "false");
				}
				if (sStartTls.compareToIgnoreCase("true") == 0) {
					props.put("mail.smtp.starttls.enable", "true");
					props.put("mail.smtp.ssl.protocols", "TLSv1.2");
				}
			}
			// Passing this registers the instance as the Authenticator, so JavaMail calls
			// getPasswordAuthentication when SMTP auth is on.
			session = Session.getInstance(props, this);

			// The system debug parameter turns on debug output even when the caller passed false.
			boolean forcedDebug = SystemProperties.getBoolean(DefinedSystemParameter.DEFAULTMAILMESSAGEHANDLER_DEBUG);
			if (debug || forcedDebug) {
				session.setDebugOut(new PrintStream(new LoggerOutputStream(log)));
				session.setDebug(true);
			}
		}
	}

	/**
	 * The configured authentication method decides where the login and secret come from. A failed
	 * OAuth refresh raises ConnectionRefreshException before any session exists.
	 */
	public MailClient(EmailConfiguration emailConfiguration) throws ConnectionRefreshException {
		user = emailConfiguration.getMailUser();
		// Here from uses the SMTP server, while the other constructor uses the mailbox server.
		from = emailConfiguration.getMailUser() + '@' + emailConfiguration.getSmtpMailServer();
		Email = emailConfiguration.getEmail();
		sSourceAddress = emailConfiguration.getSourceAddress();
		
		String authenticationUser = null;
		String authenticationPassword = null;
		
		// OAUTH logs in as the connection's email with its access token as password. PASSWORD uses
		// the SMTP user and the decrypted password. Any other method, NONE included, leaves both
		// null.
		switch(emailConfiguration.getEmailAuthenticationMethod()) {
		case OAUTH:
			authenticationUser = emailConfiguration.getOauth2Connection().getEmail();
			// refresh the access token when it is expired or about to expire
			if(emailConfiguration.getOauth2Connection().getExpires() - System.currentTimeMillis() < 100) {
				// Expiry is compared with currentTimeMillis, so it is an epoch time in
				// milliseconds. A token with less than 100 ms left, or already expired, is
				// refreshed first, and the access token is read only after this call.
				oAuth2Service.refreshConnection(emailConfiguration.getOauth2Connection());
			}
			authenticationPassword = emailConfiguration.getOauth2Connection().getAccessToken();
			break;
		case PASSWORD:
			authenticationUser = emailConfiguration.getSmtpUser();
			authenticationPassword  = emailConfiguration.getDecryptedUserPassword();
			break;
		default:
			break;
		}
		
		// A blank login falls back to the mailbox user, so with NONE a session is still built
		// whenever the mail user is set; the password then stays null.
		if (StringUtils.isBlank(authenticationUser)) {
			authenticationUser = emailConfiguration.getMailUser();
		}
		
		authentication = new PasswordAuthentication(authenticationUser, authenticationPassword);

		Properties props = new Properties();
		// With no login user there is no session, and hasSession reports false, which
		// DefaultMailSession.get checks.
		if (StringUtils.isNotBlank(authenticationUser)) {
			props.put("mail.user", authenticationUser);
			// No mail.password entry is set here, so the secret reaches JavaMail only through
			// getPasswordAuthentication.
			props.put("mail.host", emailConfiguration.getSmtpMailServer());
			props.put("mail.smtp.submitter", Email);
			props.put("mail.debug", emailConfiguration.getDebug() ? "true" : "false");
			props.put("mail.store.protocol", "pop3");
			props.put("mail.transport.protocol", "smtp");
			props.put("mail.smtp.port", emailConfiguration.getSmtpPortNumber());
			props.put("mail.pop.port", "110");

			String timeout = String.valueOf(emailConfiguration.getTimeout());
			props.put("mail.smtp.connectiontimeout", timeout);
			props.put("mail.smtp.timeout", timeout);

			// Auth follows the method instead of a flag, so SSL and STARTTLS are applied for any
			// method other than NONE.
			if (emailConfiguration.getEmailAuthenticationMethod() != EmailAuthenticationMethod.NONE) {
				props.put("mail.smtp.auth", "true");
				if (emailConfiguration.getUseSSL()) {
					props.put("mail.smtp.socketFactory.port", emailConfiguration.getSmtpPortNumber());
					props.put("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
					props.put("mail.smtp.socketFactory.fallback", "false");
				}
				if (emailConfiguration.getUseStartTLS()) {
					props.put("mail.smtp.starttls.enable", "true");
					props.put("mail.smtp.ssl.protocols", "TLSv1.2");
				}
				if (emailConfiguration.getEmailAuthenticationMethod() == EmailAuthenticationMethod.OAUTH) {
					// XOAUTH2 makes JavaMail send the password from getPasswordAuthentication,
					// here the access token, as an OAuth bearer token.
					props.put("mail.smtp.auth.mechanisms", "XOAUTH2");
				}
			}
			session = Session.getInstance(props, this);

			boolean forcedDebug = SystemProperties.getBoolean(DefinedSystemParameter.DEFAULTMAILMESSAGEHANDLER_DEBUG);
			if (emailConfiguration.getDebug() || forcedDebug) {
				session.setDebugOut(new PrintStream(new LoggerOutputStream(log)));
				session.setDebug(true);
			}
		}
	}

	/**
	 * JavaMail calls this during SMTP authentication. It returns the credentials fixed at
	 * construction, whose password may be null.
	 */
	public PasswordAuthentication getPasswordAuthentication() {
		return authentication;
	}

	public void sendMessage(String to, String subject, String content, boolean html)
			throws MessagingException, UnsupportedEncodingException {
		sendMessage(new String[] { to }, null, null, subject, content, html);
	}

	/**
	 * Does nothing but log a warning when there is no session. Otherwise it makes up to tryCount
	 * attempts. After each failed attempt except the last, the thread sleeps a random 4 to 13
	 * seconds (nextInt(10) gives 0 to 9, plus 4). The to array must be non-null because
	 * String.join reads it.
	 */
	public void sendMessage(String[] to, String[] cc, String[] bcc, String subject, String content, boolean html)
			throws MessagingException, UnsupportedEncodingException {
		if (session != null) {
			Date started = new Date();
			log.debug("SENDING message from " + Email + " to " + String.join(", ", to));
			log.debug("SENDING copy to " + Arrays.toString(cc));
			log.debug("SENDING as hidden copy to " + Arrays.toString(bcc));

			MimeMessage msg = new MimeMessage(session);
			if (html) {
				msg.setContent(content, "text/html; charset=UTF-8");
			} else {
				msg.setText(content);
			}
			// A blank source address gives a bare sender address. Otherwise it becomes the
			// personal name, whose encoding can raise UnsupportedEncodingException.
			if (StringUtils.isBlank(sSourceAddress)) {
				msg.setFrom(new InternetAddress(Email));
			} else {
				msg.setFrom(new InternetAddress(Email, sSourceAddress));
			}

			addRecipients(msg, Message.RecipientType.TO, to);
			addRecipients(msg, Message.RecipientType.CC, cc);
			addRecipients(msg, Message.RecipientType.BCC, bcc);

			msg.setSubject(subject, "UTF-8");
			msg.setSentDate(new Date());
			AuditEmail auditEmail = getAuditEmail();
			
			String errorMessage = "";
			// retry with a random pause between attempts
			for (int i = 0; i < tryCount; i++) {
				try {
					// The buffered sender is fetched on every attempt; when it is enabled, it
					// takes the message instead of a direct Transport.send.
					BufferedMailSender sender = BufferedMailSender.getInstance();
					if (sender.enabled()) {
						sender.send(msg);
					} else {
						Transport.send(msg);
					}
					break;
				} catch (MessagingException me) {
					log.error(me.getMessage(), me);
					// With the default tryCount of 6, attempts 0 to 4 sleep after failing, while
					// attempt 5 keeps the error text and reaches the throw below.
					if (i < tryCount - 1) {
						Random random = new Random();
						try {
							TimeUnit.SECONDS.sleep(random.nextInt(10) + 4);
						} catch (InterruptedException ie) {
							log.error(ie.getMessage(), ie);
							// The interrupt flag is restored, the failure is audited with the
							// current error, and the interruption is wrapped in a
							// MessagingException, which ends the retries early.
							Thread.currentThread().interrupt();
							auditEmail.logAudit(started, false, to, subject, me.getMessage());
							auditEmail.logAudit(started, false, cc, subject, me.getMessage());
							auditEmail.logAudit(started, false, bcc, subject, me.getMessage());
							throw new MessagingException("Interrupted while waiting to resend the message.", ie);
						}
					} else {
						log.error("Failed to send message from: " + from + " to: " + Arrays.toString(to) + " in "
								+ tryCount + " attempts.");
						errorMessage = me.getMessage();
					}

					// Only the final failed attempt gets here; it audits all three lists as failed
					// before giving up.
					if (i == tryCount - 1) {
						auditEmail.logAudit(started, false, to, subject, errorMessage);
						auditEmail.logAudit(started, false, cc, subject, errorMessage);
						auditEmail.logAudit(started, false, bcc, subject, errorMessage);
						throw new MessagingException("Failed to send message due to the attempt limit.");
					}
				}
			}

			// Reached only after a successful attempt breaks the loop, because the last failure
			// throws. A tryCount of zero or less skips the loop and still records success.
			auditEmail.logAudit(started, true, to, subject, "");
			auditEmail.logAudit(started, true, cc, subject, "");
			auditEmail.logAudit(started, true, bcc, subject, "");
		} else {
			log.warn("Session is null. Can't send email to:" + Arrays.toString(to));
		}
	}

	public void sendMessage(String to, String subject, String content, String[] asFilePaths, String[] asFileNames)
			throws MessagingException {
		sendMessage(to, subject, content, asFilePaths, asFileNames, false);
	}

	public void sendMessage(String to, String subject, String content, String[] asFilePaths, String[] asFileNames, boolean isHtml) 
			throws MessagingException {
		sendMessage(new String[] { to }, null, null, subject, content, asFilePaths, asFileNames ,isHtml);
	}
	
	/**
	 * Sends a message with attachments in a single attempt through Transport.send, without retry
	 * or the buffered sender. Only the TO list is audited, as sent or failed.
	 */
	public void sendMessage(String[] to, String[] cc, String[] bcc, String subject, String content,
			String[] asFilePaths, String[] asFileNames, boolean isHtml) throws MessagingException {
		Date started = new Date();
		log.debug("SENDING2 message from " + Email + " to " + Arrays.toString(to));
		log.debug("SENDING2 copy to " + Arrays.toString(cc));
		log.debug("SENDING2 as hidden copy to " + Arrays.toString(bcc));

		MimeMessage msg = createMimeMessage(to, cc, bcc, subject, content, asFilePaths, asFileNames, isHtml);

		AuditEmail auditEmail = getAuditEmail();
		try {
			Transport.send(msg);
			auditEmail.logAudit(started, true, to, subject, "");
		} catch (Exception e) {
			auditEmail.logAudit(started, false, to, subject, e.getMessage());
			// Precise rethrow: the try block can throw only MessagingException or unchecked
			// exceptions, so rethrowing the caught Exception still fits the throws clause.
			throw e;
		}
	}

	/**
	 * Builds the multipart message that the attachment variant of sendMessage sends.
	 */
	public MimeMessage createMimeMessage(String[] to, String[] cc, String[] bcc, String subject, String content,
			String[] asFilePaths, String[] asFileNames, boolean isHtml) throws MessagingException {
		MimeMessage msg = new MimeMessage(session);

		addRecipients(msg, Message.RecipientType.TO, to);
		addRecipients(msg, Message.RecipientType.CC, cc);
		addRecipients(msg, Message.RecipientType.BCC, bcc);

		msg.setSubject(subject, "UTF-8");

		BodyPart messageBodyPart = new MimeBodyPart();
		if (isHtml) {
			messageBodyPart.setContent(content, "text/html; charset=UTF-8");
		} else {
			messageBodyPart.setText(content);
		}

		Multipart multipart = new MimeMultipart();
		multipart.addBodyPart(messageBodyPart);

		// asFilePaths must be non-null, and asFileNames must be at least as long. Each path
		// becomes an attachment named by the entry at the same index, after the text part.
		for (int i = 0; i < asFilePaths.length; i++) {
			messageBodyPart = new MimeBodyPart();
			DataSource source = new FileDataSource(asFilePaths[i]);
			messageBodyPart.setDataHandler(new DataHandler(source));
			messageBodyPart.setFileName(asFileNames[i]);
			multipart.addBodyPart(messageBodyPart);
		}

		// In this method an encoding failure for the display name is only logged, and the message
		// gets no From header from it.
		try {
			if (StringUtils.isBlank(sSourceAddress)) {
				msg.setFrom(new InternetAddress(Email));
			} else {
				msg.setFrom(new InternetAddress(Email, sSourceAddress));
			}
		} catch (UnsupportedEncodingException e) {
			log.error(e.getMessage(), e);
		}

		msg.setContent(multipart);
		msg.setSentDate(new Date());
		return msg;
	}

	/**
	 * Sends a prepared message directly; its TO recipients are audited.
	 */
	public void sendMessage(MimeMessage msg) throws MessagingException {
		Date started = new Date();
		// A message with no TO recipients gives an empty array, so the audit still runs.
		String[] to = Arrays.stream(msg.getRecipients(Message.RecipientType.TO) == null ? new Address[0]
				: msg.getRecipients(Message.RecipientType.TO)).map(Address::toString).toArray(String[]::new);
		AuditEmail auditEmail = getAuditEmail();
		try {
			Transport.send(msg);
			auditEmail.logAudit(started, true, to, msg.getSubject(), "");
		} catch (MessagingException e) {
			auditEmail.logAudit(started, false, to, msg.getSubject(), e.getMessage());
			throw e;
		}
	}

	/**
	 * JavaMail parses each string as a comma-separated address list, so one entry may add several
	 * addresses. A null array adds none.
	 */
	private void addRecipients(MimeMessage msg, Message.RecipientType recipientType, String[] values)
			throws MessagingException {
		if (values != null) {
			for (int i = 0; i < values.length; i++) {
				msg.addRecipients(recipientType, values[i]);
			}
		}
	}

	/**
	 * Odczytanie wiadomości ze skrzynki
	 * 
	 * @param mode Tryb, flagi &,|: MailClient.SHOW_MESSAGES,
	 *             MailClient.CLEAR_MESSAGES, MailClient.SHOW_AND_CLEAR
	 * @throws javax.mail.MessagingException if messaging errs
	 * @throws java.io.IOException if processing errs
	 */
	public void checkInbox(int mode) throws MessagingException, IOException {
		// mode is a bit set: 1 shows, 2 clears and 3 does both, so 3 logs the action as "Show and
		// Clear". Zero returns without connecting. Other bits are ignored, so 4 still connects and
		// opens the inbox but does nothing with the messages.
		if (mode == 0) {
			return;
		}

		boolean show = (mode & SHOW_MESSAGES) > 0;
		boolean clear = (mode & CLEAR_MESSAGES) > 0;

		String action = (show ? "Show" : "") + (show && clear ? " and " : "") + (clear ? "Clear" : "");

		log.debug(action + " INBOX for " + from);

		// Uses the session's store protocol, which both constructors set to pop3, so the session
		// must exist.
		Store store = session.getStore();
		store.connect();
		Folder inbox = null;
		try {
			Folder root = store.getDefaultFolder();
			inbox = root.getFolder("inbox");
			// Opened read-write so that DELETED flags can be set on the messages.
			inbox.open(Folder.READ_WRITE);
			Message msgs[] = inbox.getMessages();

			if (msgs.length == 0 && show) {
				log.debug("No messages in inbox");
			}

			for (int i = 0; i < msgs.length; i++) {
				MimeMessage msg = (MimeMessage) msgs[i];
				if (show) {
					log.debug("    From: " + msg.getFrom()[0]);
					log.debug(" Subject: " + msg.getSubject());
					log.debug(" Content: " + msg.getContent());
				}
				if (clear) {
					msg.setFlag(Flags.Flag.DELETED, true);
				}
			}

			// Closing with expunge removes the messages flagged as deleted. The finally block
			// closes without expunging only if an error came before this line.
			inbox.close(true);
		} finally {
			if (inbox != null && inbox.isOpen()) {
				inbox.close(false);
			}
			store.close();
		}
	}

	public void setSourceAddress(String sa) {
		sSourceAddress = sa;
	}
	
	/**
	 * A fresh record per send, filled with the current process and activity identifiers and the
	 * mailbox user, so the setters called before sending decide what is audited.
	 */
	private AuditEmail getAuditEmail() {
		AuditEmail auditEmail =  new AuditEmail();
		auditEmail.setActivityId(activityId);
		auditEmail.setActivityInstanceId(activityInstanceId);
		auditEmail.setProcessId(processId);
		auditEmail.setProcessInstanceId(processInstanceId);
		auditEmail.setProcessInstanceName(processInstanceName);
		auditEmail.setScheduledTaskName(scheduledTaskName);
		auditEmail.setUserName(user);
		return auditEmail;
	}
	
	public String getUser() {
		return user;
	}

	/**
	 * False when the constructor found no login user.
	 */
	public boolean hasSession() {
		return session != null;
	}
	
	public Session getSession() {
		return session;
	}
	
	public void setProcessId(String processId) {
		this.processId = processId;
	}
	public void setProcessInstanceId(String processInstanceId) {
		this.processInstanceId = processInstanceId;
	}
	public void setProcessInstanceName(String processInstanceName) {
		this.processInstanceName = processInstanceName;
	}
	public void setActivityId(String activityId) {
		this.activityId = activityId;
	}
	public void setActivityInstanceId(String activityInstanceId) {
		this.activityInstanceId = activityInstanceId;
	}
	public void setScheduledTaskName(String scheduledTaskName) {
		this.scheduledTaskName = scheduledTaskName;
	}

	public Integer getTryCount() {
		return tryCount;
	}

	public void setTryCount(Integer tryCount) {
		this.tryCount = tryCount;
	}

	protected String from;
	protected Session session;
	protected PasswordAuthentication authentication;
	public static Logger log = LoggerFactory.getLogger(MailClient.class);
	/**
	 * Bit flags for checkInbox; SHOW_AND_CLEAR is the two other flags combined.
	 */
	public static final int SHOW_MESSAGES = 1;
	public static final int CLEAR_MESSAGES = 2;
	public static final int SHOW_AND_CLEAR = 3;
	/**
	 * Sender address, used in the From header and in mail.smtp.submitter.
	 */
	protected String Email;
	/**
	 * Personal name shown beside the sender address; blank means a bare address.
	 */
	private String sSourceAddress;
	/**
	 * Read once when the class is initialised. DefaultMailSession uses it, while the constructors
	 * read the parameter afresh.
	 */
	public static final String TIMEOUT = SystemProperties.getLong(DefinedSystemParameter.DEFAULTMAILMESSAGEHANDLER_TIMEOUT).toString();
	/**
	 * Number of attempts the retrying sendMessage makes; 6 allows up to five pauses.
	 */
	protected Integer tryCount = 6;

	/**
	 * Mailbox user, also written to each audit record as the user name.
	 */
	private String user;
	private String processId;
	private String processInstanceId;
	private String processInstanceName;
	private String activityId;
	private String activityInstanceId;
	private String scheduledTaskName;
}
