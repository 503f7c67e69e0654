/*
 * Spring component that wraps the injected MessageSource in a MessageSourceAccessor built once in
 * the constructor. The getMessage variants let NoSuchMessageException propagate for unknown codes.
 * The getOptionalMessage variants catch it and return the code itself. Variants without a locale
 * use the accessor's default, which for an accessor built without one is the LocaleContextHolder
 * locale.
 */
package com.valdador.pwfl.i18n;

import java.util.Locale;

import lombok.Getter;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.context.NoSuchMessageException;
import org.springframework.context.support.MessageSourceAccessor;
import org.springframework.stereotype.Component;

@Component
@Getter
public class MessageHelperBean {

    private MessageSource messageSource;
    private MessageSourceAccessor messageSourceAccessor;
    
    @Autowired
    public MessageHelperBean(MessageSource messageSource) {
        this.messageSource = messageSource;
        // Built without a default locale, so lookups without a locale follow the current thread's
        // locale.
        this.messageSourceAccessor = new MessageSourceAccessor(messageSource);
    }

    public String getMessage(String code) {
        return messageSourceAccessor.getMessage(code);
    }
    
    /**
     * A call with only a code binds to the single-argument overload above, not to this varargs
     * one.
     */
    public String getMessage(String code, Object... args) {
        return messageSourceAccessor.getMessage(code, args);
    }

    /**
     * The parameter order differs from the accessor's (code, args, locale) order; the call
     * reorders them.
     */
    public String getMessage(String code, Locale locale, Object... args) {
        return messageSourceAccessor.getMessage(code, args, locale);
    }
    
    public String getOptionalMessage(String code) {
        try {
            return messageSourceAccessor.getMessage(code);
        } catch (NoSuchMessageException e) {
            // Example: an unknown code "missing.key" is returned unchanged as the displayed text.
            return code;
        }
    }

    public String getOptionalMessage(String code, Object... args) {
        try {
            return messageSourceAccessor.getMessage(code, args);
        } catch (NoSuchMessageException e) {
            return code;
        }
    }
    
    public String getOptionalMessage(String code, Locale locale, Object... args) {
        try {
            return messageSourceAccessor.getMessage(code, args, locale);
        } catch (NoSuchMessageException e) {
            return code;
        }
    }
    
}
