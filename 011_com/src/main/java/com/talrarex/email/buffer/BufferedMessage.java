package com.talrarex.email.buffer;

import javax.mail.Address;
import javax.mail.MessagingException;
import javax.mail.internet.MimeMessage;

import org.apache.commons.lang3.StringUtils;
import org.springframework.util.Assert;

/**
 * Encapsulated information about [MimeMessage], including its attempt counter,
 * last attempt time, max attempt limit and resend period.
 * 
 * @see MailBuffer
 */
class BufferedMessage {

	private final MimeMessage message;
	private final int maxAttempts;
	/**
	 * Milliseconds, since it is compared against System.currentTimeMillis().
	 */
	private final long resentTime;

	private int attempt;
	private long lastAttemptTime;

	// informations from/about mail's source process/activity
	private String processDefId;
	private String processInstanceId;
	private String processInstanceName;
	private String activityId;
	private String activityInstanceId;

	public BufferedMessage(MimeMessage message, int maxAttempts, long resentTime) {
		Assert.notNull(message, "[Assertion failed] - this argument is required; it must not be null");
		// A positive limit guarantees that at least the first attempt is allowed.
		Assert.isTrue(maxAttempts > 0, "[Assertion failed] - this expression must be true");
		Assert.isTrue(resentTime > 0, "[Assertion failed] - this expression must be true");

		this.message = message;
		this.maxAttempts = maxAttempts;
		this.resentTime = resentTime;
	}

	/**
	 * A message should be sent if no attempt has been made yet, or resent if
	 * <ul>
	 * <li>amount of attempts does not exceed maximum (<code>attempt < maxAttempts</code>)
	 * <li>and resend time has expired
	 * </ul>
	 */
	public boolean shouldResendNow() {
		long now = System.currentTimeMillis();
		// The first attempt ignores the resend delay.
		if (attempt == 0) {
			return true;
		}
		// The comparison is strict. With lastAttemptTime 1000 and resentTime 500, the message is
		// eligible from now = 1501.
		return attempt < maxAttempts && lastAttemptTime + resentTime < now;
	}

	/**
	 * True when one more attempt would pass the limit. With maxAttempts 3, after the third
	 * notifyAttempt attempt is 3 and 4 > 3.
	 */
	public boolean attemptsExceed() {
		return attempt + 1 > maxAttempts;
	}

	/**
	 * A method to notify this instance that a [MimeMessage] send attempt will
	 * be performed. After calling this method a [lastAttemptTime] field will be
	 * updated with current time.
	 * 
	 * @throws [IllegalStateException]
	 *             when maximum [maxAttempts] times were performed
	 */
	public void notifyAttempt() {
		if (attemptsExceed()) {
			throw new IllegalStateException("Max attempts [" + maxAttempts + "] limit reached");
		}
		// Reached only when the limit allows it, so a rejected attempt changes neither the time
		// nor the counter.
		this.lastAttemptTime = System.currentTimeMillis();
		this.attempt++;
	}

	public MimeMessage getMessage() {
		return message;
	}

	public int getAttempt() {
		return attempt;
	}

	public String getProcessDefId() {
		return processDefId;
	}

	public void setProcessDefId(String processDefId) {
		this.processDefId = processDefId;
	}

	public String getProcessInstanceId() {
		return processInstanceId;
	}

	public void setProcessInstanceId(String processInstanceId) {
		this.processInstanceId = processInstanceId;
	}

	public String getProcessInstanceName() {
		return processInstanceName;
	}

	public void setProcessInstanceName(String processInstanceName) {
		this.processInstanceName = processInstanceName;
	}

	public String getActivityId() {
		return activityId;
	}

	public void setActivityId(String activityId) {
		this.activityId = activityId;
	}

	public String getActivityInstanceId() {
		return activityInstanceId;
	}

	public void setActivityInstanceId(String activityInstanceId) {
		this.activityInstanceId = activityInstanceId;
	}

	public String getTo() {
		try {
			// Failures yield "" so toString stays usable in log lines.
			String[] to = addresessAsString(message.getRecipients(MimeMessage.RecipientType.TO));
			return StringUtils.join(to, ", ");
		} catch (MessagingException e) {
			return "";
		}
	}

	public String getFrom() {
		try {
			String[] to = addresessAsString(message.getFrom());
			return StringUtils.join(to, ", ");
		} catch (MessagingException e) {
			return "";
		}
	}

	public String getSubject() {
		try {
			return message.getSubject();
		} catch (MessagingException e) {
			return "";
		}
	}

	private String[] addresessAsString(Address[] addresses) {
		if (addresses == null) {
			return new String[0];
		}
		String[] to = new String[addresses.length];
		for (int i = 0; i < addresses.length; i++) {
			to[i] = addresses[i].toString();
		}
		return to;
	}

	@Override
	public String toString() {
		StringBuilder toString = new StringBuilder(getClass().getSimpleName());
		// Produces, for example, "BufferedMessage[attempt 1 of 3](to: a, from: b, subject: c)".
		toString.append("[attempt ").append(attempt).append(" of ").append(maxAttempts).append("]");
		toString.append("(");
		toString.append("to: ").append(getTo());
		toString.append(", from: ").append(getFrom());
		toString.append(", subject: ").append(getSubject());
		toString.append(")");
		return toString.toString();
	}

}
