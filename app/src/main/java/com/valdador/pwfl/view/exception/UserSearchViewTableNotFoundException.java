package com.valdador.pwfl.view.exception;

import com.valdador.pwfl.util.exception.NotFoundException;

/** A user's search view that is not stored; the message passes through unchanged (answered 404). */
public class UserSearchViewTableNotFoundException extends NotFoundException {

    public UserSearchViewTableNotFoundException(String message) {
        super(message);
    }
}
