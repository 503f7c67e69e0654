package com.valdador.pwfl.favourites.view;

/**
 * The definition of a kind of favourite element.
 */
public interface Definition {

    /**
     * The kind's description as users read it.
     */
    String getTypeDescription();
}
