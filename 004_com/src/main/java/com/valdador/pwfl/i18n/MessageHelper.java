/*
 * Exposes the Spring MessageSource through static calls, so code outside the container can resolve
 * message codes. Spring creates the one bean: the constructor publishes it in a static field, then
 * setter injection stores the source and wraps it in a MessageSourceAccessor. All the static
 * lookups go through that accessor, so they work only after both steps have run. The optional
 * variants fall back to the code itself when no message exists.
 */
package com.valdador.pwfl.i18n;

import java.util.Locale;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.context.NoSuchMessageException;
import org.springframework.context.support.MessageSourceAccessor;
import org.springframework.stereotype.Component;

/**
 * Utility class that provides an access to default instance of MessageSource.
 * 
 */
@Component
public class MessageHelper {

	/**
	 * Stays null until Spring builds the bean, so an earlier static lookup throws
	 * NullPointerException.
	 */
	private static MessageHelper instance;

	private MessageSource messageSource;
	private MessageSourceAccessor messageSourceAccessor;

	@Autowired
	public void setMessageSource(MessageSource messageSource) {
		this.messageSource = messageSource;
		// The accessor is rebuilt on each injection so it always wraps the current source.
		this.messageSourceAccessor = new MessageSourceAccessor(messageSource);
	}

	private MessageHelper() {
		instance = this;
	}

	public static MessageHelper getInstance() {
		return instance;
	}

	public MessageSource getMessageSource() {
		return messageSource;
	}

	public MessageSourceAccessor getMessageSourceAccessor() {
		return messageSourceAccessor;
	}

	/**
	 * @see MessageSource#getMessage(String, Object[], Locale)
	 * 
	 */
	public static String getMessage(String code) {
		// With no locale given, the accessor uses the current thread's locale from
		// LocaleContextHolder.
		return MessageHelper.getInstance().getMessageSourceAccessor().getMessage(code);
	}

	/**
	 * @see MessageSource#getMessage(String, Object[], Locale)
	 * 
	 */
	public static String getMessage(String code, Object... args) {
		return MessageHelper.getInstance().getMessageSourceAccessor().getMessage(code, args);
	}

	/**
	 * @see MessageSource#getMessage(String, Object[], Locale)
	 * 
	 */
	public static String getMessage(String code, Locale locale, Object... args) {
		return MessageHelper.getInstance().getMessageSourceAccessor().getMessage(code, args, locale);
	}

	/**
	 * @see MessageSource#getMessage(String, Object[], Locale)
	 * 
	 */
	public static String getOptionalMessage(String code) {
		try {
			return MessageHelper.getInstance().getMessageSourceAccessor().getMessage(code);
		} catch (NoSuchMessageException e) {
			// A missing code comes back unchanged, e.g. "label.save" returns "label.save" instead
			// of throwing.
			return code;
		}
	}

	/**
	 * @see MessageSource#getMessage(String, Object[], Locale)
	 * 
	 */
	public static String getOptionalMessage(String code, Object... args) {
		try {
			return MessageHelper.getInstance().getMessageSourceAccessor().getMessage(code, args);
		} catch (NoSuchMessageException e) {
			return code;
		}
	}

	/**
	 * @see MessageSource#getMessage(String, Object[], Locale)
	 * 
	 */
	public static String getOptionalMessage(String code, Locale locale, Object... args) {
		try {
			// The explicit locale replaces the thread's locale for this lookup only.
			return MessageHelper.getInstance().getMessageSourceAccessor().getMessage(code, args, locale);
		} catch (NoSuchMessageException e) {
			return code;
		}
	}

}
