package com.talrarex.email.buffer;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Messages waiting for the {@link BufferedMailSender} timer. A message leaves the buffer when its
 * (re)send time has come and goes back only when sending it failed; once its attempts are used up
 * it is dropped.
 */
class MailBuffer {

	private static final Logger logger = LoggerFactory.getLogger(MailBuffer.class);

	private static final MailBuffer instance = new MailBuffer();

	private final List<BufferedMessage> messages = new ArrayList<>();

	static MailBuffer getInstance() {
		return instance;
	}

	/**
	 * Takes out the messages to send now and counts the attempt on each.
	 */
	synchronized List<BufferedMessage> getMessages() {
		List<BufferedMessage> toSend = new ArrayList<>();
		for (BufferedMessage message : messages) {
			if (message.shouldResendNow()) {
				message.notifyAttempt();
				toSend.add(message);
			}
		}
		messages.removeAll(toSend);
		return toSend;
	}

	synchronized void addMessage(BufferedMessage message) {
		if (message.attemptsExceed()) {
			logger.warn("Message [{}] reached its attempts limit and is dropped", message);
			return;
		}
		messages.add(message);
	}

	synchronized void addMessages(List<BufferedMessage> messages) {
		messages.forEach(this::addMessage);
	}
}
