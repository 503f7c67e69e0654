package com.valdador.pwfl.view.exception;

import lombok.Getter;

/**
 * The requested view does not exist; the id is that of the view when known.
 */
@Getter
public class ViewDoesNotExistException extends RuntimeException {

    private final Long id;

    public ViewDoesNotExistException(String message) {
        super(message);
        this.id = null;
    }

    public ViewDoesNotExistException(Long id) {
        super("View does not exist: " + id);
        this.id = id;
    }

}
