package com.valdador.pwfl.view.exception;

import com.valdador.pwfl.util.exception.NotFoundException;

/** A share of a search view that is not stored (answered 404). */
public class SearchProtectionViewDoesNotExist extends NotFoundException {

    public SearchProtectionViewDoesNotExist(String message) {
        super(message);
    }
}
