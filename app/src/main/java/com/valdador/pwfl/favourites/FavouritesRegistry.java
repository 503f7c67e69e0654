package com.valdador.pwfl.favourites;

import com.valdador.pwfl.favourites.view.Definition;

/**
 * The kinds of favourite elements the system knows.
 */
public interface FavouritesRegistry {

    /**
     * The definition of the element kind {@code type} with its parameter, null when none is known.
     */
    Definition getDefinition(String type, String parameter);
}
