/*
 * Runtime exception carrying a fixed message for getMessage and a message key with arguments that
 * MessageHelper resolves for the stored locale in getLocalizedMessage.
 */
package com.valdador.pwfl.util.exception;

import com.valdador.pwfl.i18n.MessageHelper;

import java.util.Locale;

import org.springframework.context.i18n.LocaleContextHolder;

public class LocalizedServiceException extends RuntimeException{

	private final String message;
    private final String messageKey;
    private final Locale locale;
    private final Object[] args;
   
	public LocalizedServiceException(String message, String messageKey){
		// The locale comes from LocaleContextHolder when the exception is built, so it reflects
		// the throwing thread, not the reader's.
		this(message, messageKey, LocaleContextHolder.getLocale());
	}
	
	public LocalizedServiceException(String message, String messageKey, Object... args){
		this(message, messageKey, LocaleContextHolder.getLocale(), args);
	}

	public LocalizedServiceException(String message, String messageKey, Locale locale){
		this(message, messageKey, locale, new Object[] {});
	}

    public LocalizedServiceException(String message, String messageKey, Locale locale, Object... args){
        this.message = message;
        this.messageKey = messageKey;
        this.locale = locale;
        this.args = args;
    }
    
	@Override
	public String getMessage() {
		return message;
	}

	@Override
    public String getLocalizedMessage() {
        // Resolved again on every call; the superclass message stays null, so these overrides
        // supply all text.
        return MessageHelper.getMessage(messageKey, locale, args);
    }
}
