package com.valdador.pwfl.favourites.exception;

/**
 * The favourites set belongs to another user.
 */
public class FavouritesUnauthorizedException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public FavouritesUnauthorizedException() {
        super("The favourites set belongs to another user");
    }
}
