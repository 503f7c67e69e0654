/*
 * Signals a login refused because the account is blocked.
 */
package com.valdador.pwfl.web.security.exception;

import com.valdador.pwfl.i18n.MessageHelper;
import com.valdador.pwfl.web.exception.TranslatedException;

/**
 * The user is blocked after too many failed logins.
 */
public class BlockedUserException extends TranslatedException {

    private static final long serialVersionUID = 1L;

    public BlockedUserException(String message) {
        super(message);
    }

    @Override
    public String getMessageTranslated() {
        // The other login errors show their constructor message, but this text comes from a fixed
        // message key. The constructor message stays what getMessage returns.
        return MessageHelper.getMessage("Uzytkownik_jest_zablokowany");
    }
}
