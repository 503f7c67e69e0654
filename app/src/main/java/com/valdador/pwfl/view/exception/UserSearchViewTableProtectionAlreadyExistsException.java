package com.valdador.pwfl.view.exception;

/** A search view shared again with a user or group it is shared with already (answered 409). */
public class UserSearchViewTableProtectionAlreadyExistsException extends RuntimeException {

    public UserSearchViewTableProtectionAlreadyExistsException(String message) {
        super(message);
    }
}
