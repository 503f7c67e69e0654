package com.valdador.plugin.framework.support;

import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;

/**
 * A message of a message source, in the language of the current request.
 */
public class LocalizedMessage {

    private final MessageSource messageSource;
    private final String key;

    public LocalizedMessage(MessageSource messageSource, String key) {
        this.messageSource = messageSource;
        this.key = key;
    }

    public String getMessage() {
        return messageSource.getMessage(key, null, key, LocaleContextHolder.getLocale());
    }
}
