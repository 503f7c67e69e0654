/*
 * Queues outgoing MIME messages in the shared MailBuffer instead of sending them at once. A timer
 * thread, started once through start(), periodically fetches the pending messages and sends them
 * as one batch through a JavaMailSender built on the default mail session. After each batch,
 * failed messages (or every message, on a general mail error) go back into the buffer, and one
 * audit entry is written per message. The singleton reads its enabled flag and timer period from
 * the default email configuration during class initialisation, and the sender is only built when
 * buffering is enabled.
 */
package com.talrarex.email.buffer;

import com.talrarex.email.AuditEmail;
import com.talrarex.email.DefaultMailSession;
import com.talrarex.email.override.JavaMailSender;
import com.talrarex.email.override.JavaMailSenderImpl;
import com.valdador.pwfl.administration.email.configuration.EmailConfiguration;
import com.valdador.pwfl.administration.email.configuration.EmailConfigurationService;
import com.valdador.pwfl.util.SpringContext;

import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.mail.MailException;
import org.springframework.mail.MailSendException;
import org.springframework.mail.javamail.MimeMessageHelper;
import org.springframework.util.Assert;

@Deprecated(since="4.2")
public class BufferedMailSender {
	
	private static final Logger logger = LoggerFactory.getLogger(BufferedMailSender.class);
	
	/**
	 * Eager singleton: the constructor runs when the class is loaded and calls
	 * SpringContext.getBean, so the Spring context must be available before first use.
	 */
	private static final BufferedMailSender instance = new BufferedMailSender();
	
	/**
	 * Stays null when buffering is disabled, and both createMimeMessage and flushBuffer
	 * dereference it, so they rely on enabled being true.
	 */
	private JavaMailSender sender;
	/**
	 * Passed as the period to Timer.scheduleAtFixedRate, so it is read as milliseconds and must be
	 * positive, or scheduling throws.
	 */
	private final long period;
	/**
	 * Set only inside the synchronized start, which keeps a second timer from being created.
	 */
	private boolean initialized;
	private boolean enabled;

	private BufferedMailSender() {
		EmailConfigurationService emailConfigurationService = SpringContext.getBean(EmailConfigurationService.class);
		EmailConfiguration emailConfiguration = emailConfigurationService.getDefaultConfiguration();
		this.enabled = emailConfiguration.getBufferedSender();
		this.period = emailConfiguration.getPeriod();

		if (enabled) {
			sender = createSender();
		}
	}

	private static JavaMailSender createSender() {
		JavaMailSenderImpl sender = new JavaMailSenderImpl();
		Session session = DefaultMailSession.get();
		sender.setDefaultEncoding("UTF-8");
		sender.setSession(session);
		return sender;
	}

	public static BufferedMailSender getInstance() {
		return instance;
	}
	
	public boolean enabled() {
		return enabled;
	}

	/**
	 * Fails with IllegalStateException when disabled or on a second call. The first flush runs
	 * immediately (delay 0) and then every period ms. The caller owns the returned Timer and can
	 * cancel it.
	 */
	public synchronized Timer start() {
		Assert.state(enabled, "Not enabled");
		Assert.state(!initialized, "Already initialized");
		Timer timer = new Timer(getClass().getSimpleName() + " Background Thread");
		timer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				// Catching both Error and Exception keeps the Timer thread alive, because an
				// uncaught throwable in a TimerTask ends the Timer and cancels all later flushes.
				try {
					flushBuffer();
				} catch (Error e) {
					logger.error("Flushing mail buffer threw error:", e);
				} catch (Exception e) {
					logger.error("Flushing mail buffer threw exception:", e);
				}
			}

		}, 0, period);
		initialized = true;
		return timer;
	}

	private void flushBuffer() throws MessagingException {
		logger.info("Flushing e-mail messages buffer...");
		List<BufferedMessage> messages = MailBuffer.getInstance().getMessages();
		if (messages.isEmpty()) {
			logger.info("No messages to send right now");
			return;
		}

		// Index i of mimeMessages and the i-th entry of bufferedMessages refer to the same
		// buffered message.
		MimeMessage[] mimeMessages = new MimeMessage[messages.size()];
		List<BufferedMessage> bufferedMessages = new ArrayList<BufferedMessage>();

		for (int i = 0; i < mimeMessages.length; i++) {
			BufferedMessage message = messages.get(i);
			logger.info("Sending message [{}]", message);
			mimeMessages[i] = message.getMessage();
			bufferedMessages.add(message);
		}

		try {
			logger.info("Sending [{}] e-mail messages in one go...", mimeMessages.length);
			sender.send(mimeMessages);
			createMailAudit(bufferedMessages, true, "");
			logger.info("All messages [{}] were sent successfully", mimeMessages.length);
		} catch (MailSendException e) {

			// The keys are the MimeMessage objects handed to send, so mimeMessageMapping resolves
			// them back to their BufferedMessage wrappers.
			Map<Object, Exception> failedMessages = e.getFailedMessages();
			Map<MimeMessage, BufferedMessage> map = mimeMessageMapping(messages);

			List<BufferedMessage> failed = new ArrayList<BufferedMessage>();
			for (Object failedMessage : failedMessages.keySet()) {
				BufferedMessage bufferedMessage = map.get(failedMessage);
				logger.error("Failed to sent e-mail message {}", bufferedMessage, e);
				failed.add(bufferedMessage);
			}
			// Only the failed messages return to the buffer for a retry. For example, in a batch
			// of 3 with one failure, 1 message is re-added, 1 audit entry records the exception
			// text and 2 record success.
			MailBuffer.getInstance().addMessages(failed);
			List<BufferedMessage> delivered = new ArrayList<BufferedMessage>();
			List<BufferedMessage> notDelivered = new ArrayList<BufferedMessage>();
			for (BufferedMessage bm : bufferedMessages) {
				(failedMessages.containsKey(bm.getMessage()) ? notDelivered : delivered).add(bm);
			}
			createMailAudit(notDelivered, false, e.getMessage());
			createMailAudit(delivered, true, "");
		} catch (MailException e) {
			logger.error("General mail exception occurred. Returning all mail messages to buffer", e);
			MailBuffer.getInstance().addMessages(messages);
			createMailAudit(bufferedMessages, false, e.getMessage());
		}

	}

	/**
	 * All entries from one call share a single timestamp. A MessagingException while reading the
	 * recipients or subject skips only that message's entry, and the loop continues.
	 */
	private void createMailAudit(List<BufferedMessage> bufferedMessages, Boolean success, String errorMsg) {
		Date started = new Date();
		for (BufferedMessage bm : bufferedMessages) {
			try {
				AuditEmail auditEmail = new AuditEmail();
				auditEmail.setProcessId(bm.getProcessDefId());
				auditEmail.setProcessInstanceId(bm.getProcessInstanceId());
				auditEmail.setProcessInstanceName(bm.getProcessInstanceName());

				auditEmail.setActivityId(bm.getActivityId());
				auditEmail.setActivityInstanceId(bm.getActivityInstanceId());
				String recipients = Arrays.asList(bm.getMessage().getAllRecipients()).stream().map(adr -> adr.toString())
						.collect(Collectors.joining(","));
				auditEmail.logAudit(started, success, recipients, bm.getMessage().getSubject(), errorMsg);
			} catch (MessagingException e) {
				logger.error("Create mail audit error: ", e);
			}

		}
	}

	/**
	 * Works only when buffering is enabled, since the sender is not created otherwise.
	 */
	public MimeMessage createMimeMessage() {
		return sender.createMimeMessage();
	}

	public void send(MimeMessageHelper mimeMessage) {
		send(mimeMessage.getMimeMessage());
	}

	public void send(MimeMessageHelper mimeMessage, String processDefId, String processInstanceId,
			String processInstanceName, String activityId, String activityInstanceId) {
		send(mimeMessage.getMimeMessage(), processDefId, processInstanceId, processInstanceName, activityId,
				activityInstanceId);
	}

	/**
	 * Reads the default configuration on every enqueue; the BufferedMessage constructor rejects a
	 * maxAttempts or tryAfter value of zero or less.
	 */
	private BufferedMessage createBufferedMessage(MimeMessage mimeMessage) {

		EmailConfigurationService emailConfigurationService = SpringContext.getBean(EmailConfigurationService.class);
		EmailConfiguration emailConfiguration = emailConfigurationService.getDefaultConfiguration();

		int resentTime = emailConfiguration.getTryAfter();
		int maxAttempts = emailConfiguration.getMaxAttempts();

		return new BufferedMessage(mimeMessage, maxAttempts, resentTime);
	}

	/**
	 * Only enqueues; delivery happens at the next timer flush. The process and activity fields
	 * stay null, so the audit entries carry none.
	 */
	public void send(MimeMessage mimeMessage) {
		BufferedMessage mail = createBufferedMessage(mimeMessage);
		MailBuffer.getInstance().addMessage(mail);
	}

	public void send(MimeMessage mimeMessage, String processDefId, String processInstanceId, String processInstanceName,
			String activityId, String activityInstanceId) {
		BufferedMessage mail = createBufferedMessage(mimeMessage);
		mail.setProcessDefId(processDefId);
		mail.setProcessInstanceId(processInstanceId);
		mail.setProcessInstanceName(processInstanceName);
		mail.setProcessInstanceName(processInstanceName);
		mail.setActivityId(activityId);
		mail.setActivityInstanceId(activityInstanceId);

		MailBuffer.getInstance().addMessage(mail);
	}

	/**
	 * HashMap keys use MimeMessage equality; if the same MimeMessage object is buffered twice, the
	 * later wrapper wins.
	 */
	private Map<MimeMessage, BufferedMessage> mimeMessageMapping(List<BufferedMessage> messages) {
		Map<MimeMessage, BufferedMessage> map = new HashMap<>();
		for (BufferedMessage message : messages) {
			map.put(message.getMessage(), message);
		}
		return map;
	}
}
